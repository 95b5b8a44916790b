/*
 * Server-side reaction to a player taking damage. The event hook passes server players to
 * processPlayerHurt, which walks the stored pet list and asks PetToggleLogic to act on each
 * qualifying pet.
 */
package net.lordevio.petvault.event;

import java.util.List;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.logic.PetToggleLogic;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "pet_vault")
public class BodyguardHandler {

    @SubscribeEvent
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        // The event fires for every living entity; non-players and client-side players stop here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        processPlayerHurt(player);
    }

    // Summons every stored pet with the bodyguard trigger that is neither out nor dead.
    public static void processPlayerHurt(ServerPlayer player) {
        List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);

        for (int i = 0; i < pets.size(); i++) {
            PetEntry entry = pets.get(i);
            if (!entry.triggers().contains(TriggerType.BODYGUARD)) continue;
            if (entry.summoned() || entry.dead()) continue;

            // The list index identifies the pet; pets already out are skipped above, so repeated
            // hits do not trigger them again.
            PetToggleLogic.handleDirect(i, false, false, true, player);
        }
    }
}
