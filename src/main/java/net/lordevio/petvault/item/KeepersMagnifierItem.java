/*
 * Debug tool that works on the using player's pet list in PetVaultServices.STORAGE and reports to
 * that player's chat. A normal use lists each entry with its index. A sneaking use despawns any
 * live pet entity it can resolve, stores an empty list and sets both upgrade flags to false.
 * Either way the held stack is returned unconsumed.
 */
package net.lordevio.petvault.item;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Debug item: right-click (server side) to print all stored pet data to chat.
 * Sneaking right-click wipes the entire vault and resets upgrades.
 */
public class KeepersMagnifierItem extends class_1792 {

    public KeepersMagnifierItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltipComponents, class_1836 flag) {
        tooltipComponents.add(
                class_2561.method_43471("item.pet_vault.keepers_magnifier.tooltip.line1")
                        .method_27695(class_124.field_1080, class_124.field_1056));
        tooltipComponents.add(
                class_2561.method_43471("item.pet_vault.keepers_magnifier.tooltip.line2")
                        .method_27695(class_124.field_1080, class_124.field_1056));
        tooltipComponents.add(
                class_2561.method_43471("item.pet_vault.keepers_magnifier.tooltip.line3")
                        .method_27695(class_124.field_1080, class_124.field_1056));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level,
                                               class_1657 player,
                                               class_1268 hand) {
        // On the client copy of the level, the method returns before touching storage, because the
        // casts to server player and server level below only hold on the server.
        if (level.method_8608()) return class_1271.method_22427(player.method_5998(hand));

        class_3222 sp = (class_3222) player;
        class_3218 serverLevel = (class_3218) level;
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);

        if (player.method_5715()) {
            // ── Sneak+right-click: nuke vault and reset upgrades ────────────────
            for (PetEntry entry : pets) {
                // Only entries that carry an entity UUID are looked up, and a UUID that
                // serverLevel.method_14190 does not resolve is skipped. That entry is still
                // dropped from storage below.
                entry.entityId().ifPresent(uuid -> {
                    class_1297 entity = serverLevel.method_14190(uuid);
                    if (entity != null) entity.method_31472();
                });
            }
            // The size is captured before setPets replaces the list, so the chat message reports
            // how many entries were removed.
            int count = pets.size();
            PetVaultServices.STORAGE.setPets(player, new ArrayList<>());
            // Resetting both flags lets a soul or life crystal unlock its upgrade again, since
            // UpgradeCrystalItem refuses only when the flag is already true.
            PetVaultServices.STORAGE.setHealingUnlocked(player, false);
            PetVaultServices.STORAGE.setReviveUnlocked(player, false);
            sp.method_43502(class_2561.method_43470(
                    "[PVDebug] Vault cleared (" + count + " pets removed). Upgrades reset."), false);
        } else {
            // ── Right-click: print vault contents ───────────────────────────────
            int maxPets = PetVaultServices.CONFIG.maxPets();
            if (pets.isEmpty()) {
                sp.method_43502(class_2561.method_43470("[PVDebug] Vault is empty."), false);
            } else {
                sp.method_43502(class_2561.method_43470(
                        "[PVDebug] === Pet Vault (" + pets.size() + " / " + maxPets + ") ==="), false);
                // Each pet produces five lines prefixed with its list index. For example, 2 pets
                // with maxPets 10 give a header reading (2 / 10), then five [0] lines and five [1]
                // lines.
                for (int i = 0; i < pets.size(); i++) {
                    PetEntry e = pets.get(i);
                    // Dead takes precedence, so an entry flagged both dead and summoned shows
                    // DEAD. Entries that are neither show stored.
                    String status = e.dead() ? "DEAD" : e.summoned() ? "SUMMONED" : "stored";
                    // Entries without an entity UUID print a dash in place of the UUID.
                    String uuid = e.entityId().map(UUID::toString).orElse("—");
                    sp.method_43502(class_2561.method_43470("[" + i + "] name="   + e.displayName()), false);
                    sp.method_43502(class_2561.method_43470("[" + i + "] type="   + e.entityType()),  false);
                    sp.method_43502(class_2561.method_43470("[" + i + "] status=" + status),          false);
                    sp.method_43502(class_2561.method_43470("[" + i + "] health=" + e.storedHealth() + " / " + e.maxHealth()), false);
                    sp.method_43502(class_2561.method_43470("[" + i + "] uuid="   + uuid),            false);
                }
            }
        }

        // Nothing on this path shrinks the stack, so the magnifier is never used up.
        return class_1271.method_22427(player.method_5998(hand));
    }
}
