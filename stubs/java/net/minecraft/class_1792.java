// Stand-in for Minecraft's Item (net.minecraft.class_1792); written for this project, not Minecraft code.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1793 settings) { this.maxCount = settings.maxCount; }

    @Override public class_1792 method_8389() { return this; }

    public int getMaxCount() { return maxCount; }

    /** Adds tooltip lines; plain items add none. */
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 context) {}

    /** Used in the air; plain items pass. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1271.method_22430(player.method_5998(hand));
    }

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Item settings. */
    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
