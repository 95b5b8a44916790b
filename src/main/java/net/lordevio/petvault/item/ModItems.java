/*
 * Registers the mod's items under the "pet_vault" namespace through one deferred item register,
 * and register attaches that register to the mod event bus so the entries get created when item
 * registration runs.
 */
package net.lordevio.petvault.item;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    /**
     * Entries added here are only created when the bus fires item registration, so the
     * DeferredItem handles below hold no item before then.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("pet_vault");

    /**
     * Registered under the id pet_necklace even though its class is KeeperLocketItem; each stack
     * holds exactly one locket.
     */
    public static final DeferredItem<KeeperLocketItem> PET_NECKLACE =
            ITEMS.registerItem("pet_necklace", KeeperLocketItem::new,
                    props -> props.stacksTo(1));

    // Upgrade items
    public static final DeferredItem<UpgradeCrystalItem> SOUL_CRYSTAL =
            ITEMS.registerItem("soul_crystal",
                    props -> new UpgradeCrystalItem(props, UpgradeCrystalItem.UpgradeType.REVIVE),
                    _props -> _props);

    /**
     * This uses the same class as the soul crystal, and only the UpgradeType passed in tells the
     * two apart; the identity function keeps default item properties.
     */
    public static final DeferredItem<UpgradeCrystalItem> LIFE_CRYSTAL =
            ITEMS.registerItem("life_crystal",
                    props -> new UpgradeCrystalItem(props, UpgradeCrystalItem.UpgradeType.HEALING),
                    _props -> _props);

    /**
     * Limited to one per stack, like the locket.
     */
    public static final DeferredItem<KeepersMagnifierItem> KEEPERS_MAGNIFIER =
            ITEMS.registerItem("keepers_magnifier", KeepersMagnifierItem::new,
                    props -> props.stacksTo(1));

    /**
     * Stacks up to 16 instead of the default stack limit.
     */
    public static final DeferredItem<GoldenBoneItem> GOLDEN_BONE =
            ITEMS.registerItem("golden_bone", GoldenBoneItem::new,
                    props -> props.stacksTo(16));

    /**
     * Must run before the bus fires item registration, otherwise none of these items are
     * registered.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
