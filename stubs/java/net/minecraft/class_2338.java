// Stand-in for Minecraft's BlockPos (net.minecraft.class_2338); written for this project, not Minecraft code.
package net.minecraft;

import java.util.List;

import com.mojang.serialization.Codec;

public class class_2338 {
    /**
     * Lists shorter than three ints throw here, while Minecraft's codec reads a fixed-length int
     * stream and reports a wrong length as a decode error.
     */
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().xmap(
            l -> new class_2338(l.get(0), l.get(1), l.get(2)),
            p -> List.of(p.x, p.y, p.z));

    private final int x, y, z;

    public class_2338(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** The block containing the given point. */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public int method_10260() { return z; }

    public class_2338 offset(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
    public class_2338 method_10084() { return offset(0, 1, 0); }
    public class_2338 method_10074() { return offset(0, -1, 0); }

    /** The centre of the block. */
    public class_243 method_46558() { return new class_243(x + 0.5, y + 0.5, z + 0.5); }

    @Override public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y * 31 + z) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
