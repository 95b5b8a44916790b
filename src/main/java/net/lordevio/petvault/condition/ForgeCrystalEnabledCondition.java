/*
 * Recipe load condition backed by the Forge config. The nested serializer reads the "crystal"
 * string from recipe JSON into a condition, and writes it back. test maps that string to the
 * matching config toggle.
 */
package net.lordevio.petvault.condition;

import com.google.gson.JsonObject;

import net.lordevio.petvault.ForgeConfig;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;

/**
 * Returns false when the named crystal is disabled in the Forge config;
 * unknown crystal names always pass.
 * Usage in recipe JSON: "crystal": "life" | "soul"
 */
public class ForgeCrystalEnabledCondition implements ICondition {

    /**
     * Shared by the condition and its serializer, so the ID the recipe JSON refers to is the same
     * for both.
     */
    private static final ResourceLocation NAME = new ResourceLocation("pet_vault", "crystal_enabled");

    public static final String LIFE = "life";
    public static final String SOUL = "soul";

    private final String crystal;

    public ForgeCrystalEnabledCondition(String crystal) {
        this.crystal = crystal;
    }

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        // The value is read from the config each time a recipe is tested. For example, "soul"
        // returns ENABLE_SOUL_CRYSTAL's current value, and a misspelled "Soul" falls to default
        // and passes. A null crystal makes the string switch throw.
        return switch (crystal) {
            case LIFE -> ForgeConfig.ENABLE_LIFE_CRYSTAL.get();
            case SOUL -> ForgeConfig.ENABLE_SOUL_CRYSTAL.get();
            default   -> true;
        };
    }

    public static class Serializer implements IConditionSerializer<ForgeCrystalEnabledCondition> {

        /**
         * The serializer keeps no state, so one shared instance covers every condition of this
         * type.
         */
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, ForgeCrystalEnabledCondition condition) {
            json.addProperty("crystal", condition.crystal);
        }

        @Override
        public ForgeCrystalEnabledCondition read(JsonObject json) {
            // If the JSON has no "crystal" key, json.get returns null and getAsString throws
            // before any condition is built.
            return new ForgeCrystalEnabledCondition(json.get("crystal").getAsString());
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
