/*
 * Registers a resource condition that other JSON data can reference by ID; Fabric calls it with
 * the condition's JSON, and it answers by reading the "crystal" string and asking CrystalGate
 * whether that crystal is enabled.
 */
package net.lordevio.petvault.condition;

import net.lordevio.petvault.logic.CrystalGate;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.class_2960;

public final class FabricCrystalEnabledCondition {

    public static final class_2960 ID = new class_2960("pet_vault", "crystal_enabled");

    /**
     * LIFE and SOUL are the values the recipe provider writes into the "crystal" property, so they
     * must match what CrystalGate.isEnabled expects.
     */
    public static final String LIFE = "life";
    public static final String SOUL = "soul";

    private FabricCrystalEnabledCondition() {}

    public static void register() {
        // The JSON must carry a string "crystal" property, as crystalEnabled in the recipe
        // provider writes it; json.get returns null when it is absent.
        ResourceConditions.register(ID, json -> CrystalGate.isEnabled(json.get("crystal").getAsString()));
    }
}
