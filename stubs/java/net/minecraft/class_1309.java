// Stand-in for Minecraft's LivingEntity (net.minecraft.class_1309); written for this project, not Minecraft code.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private float health;
    private int hurtTime;
    private class_1799 mainHand = class_1799.EMPTY;
    private class_1799 offHand = class_1799.EMPTY;
    public float field_6283;
    public float field_6241;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.health = method_6063();
    }

    public float method_6032() { return health; }
    public float method_6063() { return method_5864().maxHealth(); }
    public void method_6033(float health) { this.health = Math.max(0, Math.min(health, method_6063())); }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    /** Whether the entity can stand on the given fluid. */
    public boolean method_26319(class_3610 fluid) {
        return method_5864().movement() == class_1299.Movement.LAVA && fluid.method_15767(class_3486.field_15518);
    }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : offHand; }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack; else offHand = stack;
    }

    /**
     * Takes damage on the server: every ALLOW_DAMAGE listener must allow it; at zero health the
     * entity dies (AFTER_DEATH) and is removed as killed. Returns whether damage was applied.
     */
    public boolean hurt(class_1282 source, float amount) {
        if (world == null || world.method_8608() || !method_5805()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        hurtTime = 10;
        method_6033(health - amount);
        if (health <= 0) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            remove(class_5529.KILLED);
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        nbt.method_10548("Health", health);
        nbt.method_10569("HurtTime", hurtTime);
        nbt.method_10569("HurtByTimestamp", 0);
        nbt.method_10569("DeathTime", health <= 0 ? 1 : 0);
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        if (nbt.method_10545("Health")) method_6033(nbt.method_10583("Health"));
        hurtTime = nbt.method_10550("HurtTime");
    }
}
