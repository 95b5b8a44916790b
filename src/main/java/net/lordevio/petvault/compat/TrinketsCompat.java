/*
 * Reports whether an entity has the pet necklace equipped through its Trinkets component, and
 * returns false when the entity has no such component.
 */
package net.lordevio.petvault.compat;

import dev.emi.trinkets.api.TrinketsApi;

import net.lordevio.petvault.item.FabricModItems;
import net.minecraft.class_1309;

public final class TrinketsCompat {
    private TrinketsCompat() {}

    public static boolean hasLocketEquipped(class_1309 entity) {
        return TrinketsApi.getTrinketComponent(entity)
                .map(comp -> comp.isEquipped(FabricModItems.PET_NECKLACE))
                .orElse(false);
    }
}
