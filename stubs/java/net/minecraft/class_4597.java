// Stand-in for Minecraft's VertexConsumerProvider (net.minecraft.class_4597); its Immediate keeps the
// vertices given to each layer. Written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** One finished vertex: its transformed position and colour. */
    record Vertex(float x, float y, float z, int red, int green, int blue, int alpha) {}

    /**
     * This Immediate only collects finished vertices per layer, for reading back, and never draws
     * them, unlike Minecraft's Immediate, which renders its buffered layers when drawn.
     */
    class class_4598 implements class_4597 {
        private final Map<class_1921, List<Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            List<Vertex> out = vertices.computeIfAbsent(layer, l -> new ArrayList<>());
            return new class_4588() {
                private final Vector3f pos = new Vector3f();
                private int r, g, b, a;

                @Override public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
                    matrix.transformPosition(x, y, z, pos);
                    return this;
                }

                @Override public class_4588 method_1336(int red, int green, int blue, int alpha) {
                    r = red; g = green; b = blue; a = alpha;
                    return this;
                }

                @Override public void method_1344() { out.add(new Vertex(pos.x, pos.y, pos.z, r, g, b, a)); }
            };
        }

        public List<Vertex> vertices(class_1921 layer) { return vertices.getOrDefault(layer, List.of()); }
    }
}
