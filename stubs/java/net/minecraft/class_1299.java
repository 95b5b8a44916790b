// Stand-in for Minecraft's EntityType (net.minecraft.class_1299): the vanilla types this mod names,
// with their size, health and how they move; written for this project, not Minecraft code.
package net.minecraft;

import java.util.function.Function;

public final class class_1299<T extends class_1297> {
    /** How a mob moves: picks its navigation; LAVA walks on the ground and on lava. */
    public enum Movement { GROUND, SWIM, FLY, LAVA }

    @FunctionalInterface
    public interface Factory<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static final class_1299<class_1657> PLAYER = register("player", null, 0.6f, 1.8f, 20, Movement.GROUND, 1);
    public static final class_1299<class_1493> field_6055 = register("wolf", class_1493::new, 0.6f, 0.85f, 20, Movement.GROUND, 1);
    public static final class_1299<class_1439> field_6147 = register("iron_golem", class_1439::new, 1.4f, 2.7f, 100, Movement.GROUND, 1);
    public static final class_1299<class_1473> field_6047 = register("snow_golem", class_1473::new, 0.7f, 1.9f, 4, Movement.GROUND, 1);
    public static final class_1299<class_1452> field_6093 = register("pig", class_1452::new, 0.9f, 0.9f, 10, Movement.GROUND, 1);
    public static final class_1299<class_1690> field_6121 = register("boat", class_1690::new, 1.375f, 0.5625f, 0, Movement.GROUND, 2);
    public static final class_1299<class_7298> field_38384 = register("allay", class_7298::new, 0.35f, 0.6f, 20, Movement.FLY, 1);
    public static final class_1299<class_1496> field_6139 = horse("horse");
    public static final class_1299<class_1496> field_6067 = horse("donkey");
    public static final class_1299<class_1496> field_6057 = horse("mule");
    public static final class_1299<class_1496> field_6075 = horse("skeleton_horse");
    public static final class_1299<class_1496> field_6048 = horse("zombie_horse");
    public static final class_1299<class_1496> field_40116 = horse("camel");
    public static final class_1299<class_1496> field_6074 = horse("llama");
    public static final class_1299<class_1496> field_17714 = horse("trader_llama");
    public static final class_1299<class_1308> field_23214 = register("strider", class_1308::new, 0.9f, 1.7f, 20, Movement.LAVA, 1);
    public static final class_1299<class_1308> COD = register("cod", class_1308::new, 0.5f, 0.3f, 3, Movement.SWIM, 1);

    private final Factory<T> factory;
    private final float width, height, maxHealth;
    private final Movement movement;
    private final int maxPassengers;

    private class_1299(Factory<T> factory, float width, float height, float maxHealth, Movement movement, int maxPassengers) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.movement = movement;
        this.maxPassengers = maxPassengers;
    }

    private static <T extends class_1297> class_1299<T> register(String name, Factory<T> factory, float width, float height,
                                                                  float maxHealth, Movement movement, int maxPassengers) {
        return class_2378.method_10230(class_7923.field_41177, new class_2960(name),
                new class_1299<>(factory, width, height, maxHealth, movement, maxPassengers));
    }

    private static class_1299<class_1496> horse(String name) {
        // Every horse-like type gets the same size, health and single seat here; in Minecraft
        // camel and llama have other sizes, the camel carries two riders and horse health varies
        // per animal.
        return register(name, class_1496::new, 1.4f, 1.6f, 30, Movement.GROUND, 1);
    }

    /** Loads this class, which registers its types. */
    static void bootstrap() {}

    public float width() { return width; }
    public float height() { return height; }
    public float maxHealth() { return maxHealth; }
    public Movement movement() { return movement; }
    public int maxPassengers() { return maxPassengers; }

    public class_2960 id() { return class_7923.field_41177.method_10221(this); }

    /** A new entity of this type, or null when the type cannot be made this way. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_6880.class_6883<class_1299<?>> method_40124() {
        return class_7923.field_41177.entryOf(this);
    }

    /**
     * Builds an entity and its passengers from saved data ("id", then the entity's own data and
     * "Passengers"). Returns null when the id is missing or unknown.
     */
    public static class_1297 method_17842(class_2487 nbt, class_1937 world, Function<class_1297, class_1297> processor) {
        class_1299<?> type = class_7923.field_41177.method_10223(new class_2960(nbt.method_10558("id")));
        if (!nbt.method_10545("id") || type == null) return null;
        class_1297 entity = type.method_5883(world);
        if (entity == null) return null;
        entity.method_5651(nbt);
        entity = processor.apply(entity);
        if (entity != null && nbt.method_10545("Passengers")) {
            class_2499 passengers = nbt.method_10554("Passengers", 10);
            for (int i = 0; i < passengers.size(); i++) {
                class_1297 passenger = method_17842(passengers.method_10602(i), world, processor);
                if (passenger != null) passenger.method_5873(entity, true);
            }
        }
        return entity;
    }

    @Override public String toString() {
        class_2960 id = id();
        return id == null ? super.toString() : id.toString();
    }
}
