/*
 * Declares the mod's items on a DeferredRegister under the "pet_vault" namespace. Each
 * RegistryObject holds a supplier that builds its item only when the item registry fires. The
 * register method must be called with the mod event bus, or none of these items exist.
 */
package net.lordevio.petvault.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge-specific item registry using DeferredRegister.
 */
public class ForgeModItems {
    /**
     * The "pet_vault" namespace prefixes every id below; for example, "golden_bone" becomes
     * pet_vault:golden_bone.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pet_vault");

    public static final RegistryObject<KeeperLocketItem> PET_NECKLACE = ITEMS.register("pet_necklace",
            () -> new KeeperLocketItem(new Item.Properties().m_41487_(1)));

    /**
     * Both crystal ids build the same UpgradeCrystalItem class, and only the UpgradeType argument
     * (REVIVE or HEALING) tells them apart.
     */
    public static final RegistryObject<UpgradeCrystalItem> SOUL_CRYSTAL = ITEMS.register("soul_crystal",
            () -> new UpgradeCrystalItem(new Item.Properties(), UpgradeCrystalItem.UpgradeType.REVIVE));

    public static final RegistryObject<UpgradeCrystalItem> LIFE_CRYSTAL = ITEMS.register("life_crystal",
            () -> new UpgradeCrystalItem(new Item.Properties(), UpgradeCrystalItem.UpgradeType.HEALING));

    public static final RegistryObject<KeepersMagnifierItem> KEEPERS_MAGNIFIER = ITEMS.register("keepers_magnifier",
            () -> new KeepersMagnifierItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<GoldenBoneItem> GOLDEN_BONE = ITEMS.register("golden_bone",
            () -> new GoldenBoneItem(new Item.Properties().m_41487_(16)));

    @SuppressWarnings("removal")
    public static void register(IEventBus modEventBus) {
        // Hooks the deferred register onto the bus so that the suppliers above run when item
        // registration happens.
        ITEMS.register(modEventBus);
    }
}
