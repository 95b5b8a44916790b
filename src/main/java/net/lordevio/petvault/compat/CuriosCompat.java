/*
 * Bridges to the Curios API: it checks whether the necklace is worn in a curio slot and registers
 * it as a curio with default ICurioItem behaviour.
 */
package net.lordevio.petvault.compat;

import net.lordevio.petvault.item.ModItems;
import net.minecraft.world.entity.player.Player;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CuriosCompat {
    private CuriosCompat() {}

    public static boolean hasLocketEquipped(Player player) {
        // Yields false when the player has no Curios inventory.
        return CuriosApi.getCuriosInventory(player)
                .map(handler -> handler.isEquipped(ModItems.PET_NECKLACE.get()))
                .orElse(false);
    }

    public static void registerCurio() {
        CuriosApi.registerCurio(ModItems.PET_NECKLACE.get(), new ICurioItem() {});
    }
}
