// Stand-in for Minecraft's AllayEntity (net.minecraft.class_7298); written for this project, not Minecraft code.
package net.minecraft;

public class class_7298 extends class_1308 {
    private final class_4095<class_7298> brain = new class_4095<>();

    public class_7298(class_1299<class_7298> type, class_1937 world) { super(type, world); }

    public class_4095<class_7298> method_18868() { return brain; }

    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        super.addAdditionalSaveData(nbt);
        // Saves just this one memory, under its own key, whereas the game saves brain memories
        // under a Brain tag.
        brain.method_18904(class_4140.field_38394).ifPresent(uuid -> nbt.method_25927("LikedPlayer", uuid));
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        super.readAdditionalSaveData(nbt);
        brain.method_18878(class_4140.field_38394, nbt.method_25928("LikedPlayer") ? nbt.method_25926("LikedPlayer") : null);
    }
}
