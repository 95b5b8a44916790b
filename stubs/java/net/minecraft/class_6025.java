// Stand-in for Minecraft's Tameable (net.minecraft.class_6025); written for this project, not Minecraft code.
package net.minecraft;

import java.util.UUID;

public interface class_6025 {
    UUID method_6139();

    class_1937 method_37908();

    /** The owner when the owning player is in the same level, else null. */
    default class_1309 method_35057() {
        UUID owner = method_6139();
        return owner == null || method_37908() == null ? null : method_37908().method_18470(owner);
    }
}
