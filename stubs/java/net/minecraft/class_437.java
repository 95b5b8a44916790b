// Stand-in for Minecraft's Screen (net.minecraft.class_437); written for this project, not Minecraft code.
package net.minecraft;

public class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Called when the screen opens. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

    public boolean method_25421() { return true; }
    public boolean method_25422() { return true; }

    public boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** Closes this screen. */
    public void method_25419() { field_22787.method_1507(null); }

    /** Called when the screen is replaced or closed. */
    public void removed() {}

    /** Escape (256) closes the screen when it allows that. */
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public static boolean method_25442() { return class_310.method_1551().isShiftDown(); }
    public static boolean method_25441() { return class_310.method_1551().isControlDown(); }
}
