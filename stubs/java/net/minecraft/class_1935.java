// Stand-in for Minecraft's ItemConvertible (net.minecraft.class_1935); written for this project, not Minecraft code.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
