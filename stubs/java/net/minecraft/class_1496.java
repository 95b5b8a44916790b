// Stand-in for Minecraft's AbstractHorseEntity (net.minecraft.class_1496), used for every horse-like type;
// written for this project, not Minecraft code.
package net.minecraft;

import java.util.UUID;

public class class_1496 extends class_1308 implements class_6025 {
    private boolean tame;
    private UUID owner;

    public class_1496(class_1299<class_1496> type, class_1937 world) { super(type, world); }

    public boolean method_6727() { return tame; }

    /** Tames the horse for the player. */
    public boolean method_6752(class_1657 player) {
        owner = player.method_5667();
        tame = true;
        return true;
    }

    @Override public UUID method_6139() { return owner; }

    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.method_10556("Tame", tame);
        if (owner != null) nbt.method_25927("Owner", owner);
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        super.readAdditionalSaveData(nbt);
        tame = nbt.method_10577("Tame");
        owner = nbt.method_25928("Owner") ? nbt.method_25926("Owner") : null;
    }
}
