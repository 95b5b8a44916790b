// Stand-in for Minecraft's PlayerInventory (net.minecraft.class_1661); written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class class_1661 {
    public final List<class_1799> main = new ArrayList<>(Collections.nCopies(36, class_1799.EMPTY));
    public class_1799 offHand = class_1799.EMPTY;
    public int selectedSlot;

    /** Whether any stack in the inventory holds one of the items. */
    public boolean method_18862(Set<class_1792> items) {
        if (!offHand.method_7960() && items.contains(offHand.method_7909())) return true;
        for (class_1799 stack : main) {
            if (!stack.method_7960() && items.contains(stack.method_7909())) return true;
        }
        return false;
    }
}
