// Stand-in for Minecraft's MemoryModuleType (net.minecraft.class_4140); written for this project, not Minecraft code.
package net.minecraft;

import java.util.UUID;

public record class_4140<U>(String name) {
    public static final class_4140<UUID> field_38394 = new class_4140<>("liked_player");
}
