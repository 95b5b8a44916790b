/*
 * One item class serves both unlock crystals. The UpgradeType fixed at construction picks the
 * config switch, the storage flag and the translation keys. On the server, a use first checks that
 * the crystal is enabled, then that the player lacks the upgrade. Only after both checks pass does
 * it set the flag, remove one item unless the player's abilities have field_7477 set, and send the
 * unlock message.
 */
package net.lordevio.petvault.item;

import java.util.List;

import net.lordevio.petvault.PetVaultServices;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class UpgradeCrystalItem extends class_1792 {

    /**
     * Each constant holds a tooltip key prefix, an unlock message key and an already-unlocked key.
     * Both constants share the same already-unlocked key.
     */
    public enum UpgradeType {
        REVIVE("pet_vault.upgrade.revive.tooltip",
               "pet_vault.upgrade.revive.unlocked",
               "pet_vault.upgrade.already_unlocked"),
        HEALING("pet_vault.upgrade.healing.tooltip",
                "pet_vault.upgrade.healing.unlocked",
                "pet_vault.upgrade.already_unlocked");

        final String tooltipKey;
        final String unlockedKey;
        final String alreadyKey;

        UpgradeType(String tooltipKey, String unlockedKey, String alreadyKey) {
            this.tooltipKey = tooltipKey;
            this.unlockedKey = unlockedKey;
            this.alreadyKey = alreadyKey;
        }
    }

    private final UpgradeType upgradeType;

    public UpgradeCrystalItem(class_1792.class_1793 properties, UpgradeType upgradeType) {
        super(properties);
        this.upgradeType = upgradeType;
    }

    /**
     * Any type other than REVIVE falls through to enableLifeCrystal, so a new constant would
     * follow the life-crystal switch unless this check changes.
     */
    private boolean isEnabled() {
        return upgradeType == UpgradeType.REVIVE
                ? PetVaultServices.CONFIG.enableSoulCrystal()
                : PetVaultServices.CONFIG.enableLifeCrystal();
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level,
                          List<class_2561> tooltipComponents,
                          class_1836 flag) {

        // A disabled crystal shows only the disabled line and skips both description lines.
        if (!isEnabled()) {
            tooltipComponents.add(
                    class_2561.method_43471("pet_vault.upgrade.disabled")
                            .method_27692(class_124.field_1061));
            return;
        }

        // Keys are built from the prefix, so REVIVE reads pet_vault.upgrade.revive.tooltip.line1
        // and pet_vault.upgrade.revive.tooltip.line2.
        tooltipComponents.add(
                class_2561.method_43471(upgradeType.tooltipKey + ".line1")
                        .method_27695(class_124.field_1080, class_124.field_1056));
        tooltipComponents.add(
                class_2561.method_43471(upgradeType.tooltipKey + ".line2")
                        .method_27695(class_124.field_1080, class_124.field_1056));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level,
                                         class_1657 player,
                                         class_1268 hand) {
        class_1799 stack = player.method_5998(hand);

        // The client returns before any config or storage check, and the casts to class_3222 below
        // rely on this path running only on the server.
        if (level.method_8608()) return class_1271.method_22427(stack);

        if (!isEnabled()) {
            ((class_3222) player).method_43502(class_2561.method_43471("pet_vault.upgrade.disabled"), false);
            // The disabled and already-unlocked paths return the stack through method_22431
            // without shrinking it, so a refused use costs no crystal.
            return class_1271.method_22431(stack);
        }

        boolean alreadyUnlocked = upgradeType == UpgradeType.REVIVE
                ? PetVaultServices.STORAGE.isReviveUnlocked(player)
                : PetVaultServices.STORAGE.isHealingUnlocked(player);

        if (alreadyUnlocked) {
            ((class_3222) player).method_43502(
                    class_2561.method_43471(upgradeType.alreadyKey), false);
            return class_1271.method_22431(stack);
        }

        // The flag is set before the stack shrinks, and the unlock message is sent after both
        // steps have run.
        if (upgradeType == UpgradeType.REVIVE) {
            PetVaultServices.STORAGE.setReviveUnlocked(player, true);
        } else {
            PetVaultServices.STORAGE.setHealingUnlocked(player, true);
        }

        // Players whose abilities have field_7477 set keep the crystal. Everyone else loses
        // exactly one from the stack.
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }

        ((class_3222) player).method_43502(
                class_2561.method_43471(upgradeType.unlockedKey), false);

        return class_1271.method_22427(player.method_5998(hand));
    }
}
