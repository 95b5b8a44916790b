// Stand-in for Minecraft's Model template (net.minecraft.class_4942): an optional parent model and
// the texture keys a model made from it must fill; written for this project, not Minecraft code.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonObject;

public class class_4942 {
    private final Optional<class_2960> parent;
    private final Set<String> textureKeys;

    public class_4942(Optional<class_2960> parent, List<String> textureKeys) {
        this.parent = parent;
        this.textureKeys = new LinkedHashSet<>(textureKeys);
    }

    /** The model JSON for the given textures (key -> texture id); every required key must be given. */
    public JsonObject toJson(Map<String, class_2960> textures) {
        for (String key : textureKeys) {
            if (!textures.containsKey(key)) throw new IllegalStateException("Missing texture for key '" + key + "'");
        }
        JsonObject json = new JsonObject();
        parent.ifPresent(p -> json.addProperty("parent", p.toString()));
        if (!textures.isEmpty()) {
            JsonObject textureJson = new JsonObject();
            textures.forEach((key, id) -> textureJson.addProperty(key, id.toString()));
            json.add("textures", textureJson);
        }
        return json;
    }
}
