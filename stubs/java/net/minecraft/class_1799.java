// Stand-in for Minecraft's ItemStack (net.minecraft.class_1799); written for this project, not Minecraft code.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(class_1802.AIR, 0);

    /**
     * Only an item and a count are held, with none of the attached tag data Minecraft's stacks
     * carry.
     */
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.AIR : item; }

    public boolean method_7960() { return item == class_1802.AIR || count <= 0; }

    public int getCount() { return method_7960() ? 0 : count; }

    public void method_7934(int amount) {
        if (this != EMPTY) count -= amount;
    }

    @Override public String toString() { return getCount() + " " + method_7909(); }
}
