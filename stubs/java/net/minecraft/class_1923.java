// Stand-in for Minecraft's ChunkPos (net.minecraft.class_1923); written for this project, not Minecraft code.
package net.minecraft;

public record class_1923(int x, int z) {
    public class_1923(class_2338 pos) {
        this(Math.floorDiv(pos.method_10263(), 16), Math.floorDiv(pos.method_10260(), 16));
    }
}
