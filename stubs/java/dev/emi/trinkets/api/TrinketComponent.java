// Stand-in for Trinkets' TrinketComponent: the items an entity wears in trinket slots; written for
// this project, not Trinkets code.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class TrinketComponent {
    private final List<class_1799> equipped = new ArrayList<>();

    public boolean isEquipped(class_1792 item) {
        return equipped.stream().anyMatch(stack -> !stack.method_7960() && stack.method_7909() == item);
    }

    /** Puts a stack in a trinket slot. */
    public void equip(class_1799 stack) { equipped.add(stack); }
}
