// Stand-in for Minecraft's MobEntity (net.minecraft.class_1308); written for this project, not Minecraft code.
package net.minecraft;

/**
 * Navigation follows the type's movement kind here, while in Minecraft each mob subclass overrides
 * a factory method instead.
 */
public class class_1308 extends class_1309 {
    private final class_1408 navigation;
    private boolean persistent;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.navigation = switch (type.movement()) {
            case SWIM -> new class_1412(this);
            case FLY -> new class_1407(this);
            default -> new class_1408(this);
        };
    }

    public class_1408 method_5942() { return navigation; }

    public void method_5971() { persistent = true; }

    @Override
    protected void addAdditionalSaveData(class_2487 nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
    }

    @Override
    protected void readAdditionalSaveData(class_2487 nbt) {
        super.readAdditionalSaveData(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
    }
}
