// Stand-in for Minecraft's DrawContext (net.minecraft.class_332): nothing is drawn; fills, texts, entity
// previews and vertices are kept so they can be read back. Written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public class class_332 {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Text(String text, int x, int y, int color) {}
    public record EntityPreview(int x, int y, int size, Quaternionf pose, class_1309 entity) {}

    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private final List<EntityPreview> entities = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    /** Text centred on x. */
    public void method_25300(class_327 renderer, String text, int x, int y, int color) { texts.add(new Text(text, x, y, color)); }

    public class_4587 method_51448() { return matrices; }
    public class_4597.class_4598 method_51450() { return vertexConsumers; }

    void drawEntity(int x, int y, int size, Quaternionf pose, class_1309 entity) {
        entities.add(new EntityPreview(x, y, size, pose, entity));
    }

    public List<Fill> fills() { return fills; }
    public List<Text> texts() { return texts; }
    public List<EntityPreview> entities() { return entities; }
}
