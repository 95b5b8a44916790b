// Stand-in for Minecraft's PlayerEntity (net.minecraft.class_1657); written for this project, not Minecraft code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1656 abilities = new class_1656();
    private final class_1661 inventory = new class_1661();
    private boolean sneaking;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }
    public class_1656 method_31549() { return abilities; }
    public class_1661 method_31548() { return inventory; }

    public boolean method_5715() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    @Override public class_3419 method_5634() { return class_3419.field_15248; }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.main.get(inventory.selectedSlot) : inventory.offHand;
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.main.set(inventory.selectedSlot, stack);
        else inventory.offHand = stack;
    }

    /**
     * Only the creative flag is saved, while Minecraft's player writes its inventory and a nested
     * abilities compound.
     */
    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.method_10556("Creative", abilities.field_7477);
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        super.readAdditionalSaveData(nbt);
        abilities.field_7477 = nbt.method_10577("Creative");
    }
}
