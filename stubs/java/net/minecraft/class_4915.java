// Stand-in for Minecraft's ItemModelGenerator (net.minecraft.class_4915); written for this
// project, not Minecraft code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;

public class class_4915 {
    private final BiConsumer<class_2960, JsonObject> modelSink;

    /** {@code modelSink} receives each model id ("ns:item/path") with its JSON. */
    public class_4915(BiConsumer<class_2960, JsonObject> modelSink) {
        this.modelSink = modelSink;
    }

    /** The item's model from the template, with the item's own texture (ns:item/path) as layer0. */
    public void method_25733(class_1792 item, class_4942 model) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id == null) throw new IllegalStateException("Item is not registered: " + item);
        class_2960 itemPath = new class_2960(id.method_12836(), "item/" + id.method_12832());
        Map<String, class_2960> textures = new LinkedHashMap<>();
        textures.put("layer0", itemPath);
        modelSink.accept(itemPath, model.toJson(textures));
    }
}
