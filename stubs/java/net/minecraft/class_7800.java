// Stand-in for Minecraft's RecipeCategory (net.minecraft.class_7800); written for this project, not Minecraft code.
package net.minecraft;

public enum class_7800 {
    /** Miscellaneous. */
    field_40642("misc");

    private final String craftingCategory;

    class_7800(String craftingCategory) { this.craftingCategory = craftingCategory; }

    /** The "category" value written into a crafting recipe of this category. */
    public String craftingCategory() { return craftingCategory; }
}
