// Stand-in for Minecraft's NBT list tag (net.minecraft.class_2499), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An ordered list of tags that all have the same type (the type of the first element).
 * Adding a tag of another type throws IllegalArgumentException.
 */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2499() {}

    @Override public byte method_10711() { return 9; }

    @Override public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : elements) copy.elements.add(e.method_10707());
        return copy;
    }

    /** The type id of the elements; 0 when the list is empty. */
    public byte elementType() {
        return elements.isEmpty() ? 0 : elements.get(0).method_10711();
    }

    @Override public class_2520 get(int index) { return elements.get(index); }
    @Override public int size() { return elements.size(); }

    @Override public class_2520 set(int index, class_2520 element) {
        check(element, elements.size() == 1 && index == 0);
        return elements.set(index, element);
    }

    @Override public void add(int index, class_2520 element) {
        check(element, false);
        elements.add(index, element);
        modCount++;
    }

    @Override public class_2520 remove(int index) {
        modCount++;
        return elements.remove(index);
    }

    private void check(class_2520 element, boolean replacingOnly) {
        Objects.requireNonNull(element, "list element");
        byte type = elementType();
        if (type != 0 && !replacingOnly && element.method_10711() != type) {
            throw new IllegalArgumentException("Tag of type " + element.method_10711()
                    + " added to a list of type " + type);
        }
    }

    /** The compound at {@code index}, or a new empty compound if it is not one. */
    public class_2487 method_10602(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 c) return c;
        return new class_2487();
    }

    /** The double at {@code index}, or 0 if it is not a double tag. */
    public double method_10611(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof class_2489 d) return d.value();
        return 0.0;
    }

    /** The float at {@code index}, or 0 if it is not a float tag. */
    public float method_10604(int index) {
        if (index >= 0 && index < elements.size() && elements.get(index) instanceof class_2494 f) return f.value();
        return 0.0f;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(elements.get(i));
        }
        return sb.append(']').toString();
    }
}
