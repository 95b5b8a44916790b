// Stand-in for Minecraft's RenderLayer (net.minecraft.class_1921); written for this project, not Minecraft code.
package net.minecraft;

public record class_1921(String name) {
    private static final class_1921 GUI = new class_1921("gui");

    public static class_1921 method_51784() { return GUI; }
}
