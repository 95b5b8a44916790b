// Stand-in for Minecraft's Identifier (net.minecraft.class_2960); written for this project, not Minecraft code.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_2960 implements Comparable<class_2960> {
    public static final Codec<class_2960> field_25139 = Codec.STRING.xmap(class_2960::new, class_2960::toString);

    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public class_2960(String id) {
        // Unlike the game's Identifier, characters go unchecked here, and a leading colon leaves
        // the namespace empty instead of "minecraft".
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = colon < 0 ? id : id.substring(colon + 1);
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
