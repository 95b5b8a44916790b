// Stand-in for Minecraft's KeyBinding (net.minecraft.class_304); written for this project, not Minecraft code.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public String getTranslationKey() { return translationKey; }
    public String getCategory() { return category; }
    public int getCode() { return code; }
    public class_3675.class_307 getType() { return type; }

    /** Counts a press of the bound key. */
    public void press() { timesPressed++; }

    /** True once for each press not yet taken. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** Whether the key code is the one this binding is bound to. */
    public boolean method_1417(int keyCode, int scanCode) {
        return type == class_3675.class_307.field_1668 && code >= 0 && keyCode == code;
    }
}
