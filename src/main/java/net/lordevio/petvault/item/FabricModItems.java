/*
 * Creates the mod's five items and registers each under the pet_vault namespace, keeping the
 * registered instances in public static fields. Those fields stay null until register() runs, so
 * it has to be called before any code reads them.
 */
package net.lordevio.petvault.item;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Registers all mod items.
 */
public final class FabricModItems {

    public static KeeperLocketItem PET_NECKLACE;
    public static UpgradeCrystalItem SOUL_CRYSTAL;
    public static UpgradeCrystalItem LIFE_CRYSTAL;
    public static KeepersMagnifierItem KEEPERS_MAGNIFIER;
    public static GoldenBoneItem GOLDEN_BONE;

    public static void register() {
        PET_NECKLACE      = reg("pet_necklace",      p -> new KeeperLocketItem(p.method_7889(1)));
        SOUL_CRYSTAL      = reg("soul_crystal",      p -> new UpgradeCrystalItem(p, UpgradeCrystalItem.UpgradeType.REVIVE));
        LIFE_CRYSTAL      = reg("life_crystal",      p -> new UpgradeCrystalItem(p, UpgradeCrystalItem.UpgradeType.HEALING));
        KEEPERS_MAGNIFIER = reg("keepers_magnifier", p -> new KeepersMagnifierItem(p.method_7889(1)));
        GOLDEN_BONE       = reg("golden_bone",        p -> new GoldenBoneItem(p.method_7889(16)));
    }

    /**
     * Builds a fresh settings object for each item and lets the factory adjust and wrap it. It
     * then registers the result as pet_vault:<name> and returns the registered instance typed as
     * T, so callers keep the concrete item class.
     */
    private static <T extends class_1792> T reg(String name, Function<class_1792.class_1793, T> factory) {
        class_2960 id = new class_2960("pet_vault", name);
        T item = factory.apply(new class_1792.class_1793());
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }
}
