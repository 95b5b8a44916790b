// Stand-in for Minecraft's TameableEntity (net.minecraft.class_1321); written for this project, not Minecraft code.
package net.minecraft;

import java.util.UUID;

public class class_1321 extends class_1308 implements class_6025 {
    private boolean tamed;
    private UUID owner;

    public class_1321(class_1299<? extends class_1321> type, class_1937 world) { super(type, world); }

    public boolean method_6181() { return tamed; }
    public void method_6173(boolean tamed) { this.tamed = tamed; }
    public void method_6174(UUID owner) { this.owner = owner; }
    @Override public UUID method_6139() { return owner; }

    /**
     * No sitting state is kept or saved here, unlike Minecraft's tameable entity, which also
     * writes a Sitting flag.
     */
    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.method_10556("Tame", tamed);
        if (owner != null) nbt.method_25927("Owner", owner);
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        super.readAdditionalSaveData(nbt);
        tamed = nbt.method_10577("Tame");
        owner = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
    }
}
