// Stand-in for Minecraft's World (net.minecraft.class_1937): a flat world of solid blocks below a floor
// height and air above, with blocks set one by one on top, and the entities in it; written for this
// project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, new class_2960("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, new class_2960("the_nether"));

    private final boolean client;
    private final class_5321<class_1937> key;
    private final int floorY;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    protected long time;

    /** Blocks below floorY are solid, the rest air, unless set otherwise. */
    protected class_1937(boolean client, class_5321<class_1937> key, int floorY) {
        this.client = client;
        this.key = key;
        this.floorY = floorY;
    }

    public boolean method_8608() { return client; }
    public abstract MinecraftServer method_8503();
    public long method_8510() { return time; }
    public class_5321<class_1937> method_27983() { return key; }

    // ── Blocks ───────────────────────────────────────────────────────────────

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) return state;
        return pos.method_10264() < floorY ? class_2680.STONE : class_2680.AIR;
    }

    public void setBlockState(class_2338 pos, class_2680 state) { blocks.put(pos, state); }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /** Whether no solid block overlaps the box. */
    public boolean method_18026(class_238 box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (!method_8320(pos).method_26220(this, pos).method_1110()) return false;
                }
        return true;
    }

    // ── Sounds and particles (nothing is played) ─────────────────────────────

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {}

    // ── Entities ─────────────────────────────────────────────────────────────

    /** Adds the entity; false when one with its UUID is already here. */
    public boolean method_8649(class_1297 entity) {
        if (entities.containsKey(entity.method_5667())) return false;
        entity.world = this;
        entities.put(entity.method_5667(), entity);
        return true;
    }

    public <T extends class_1297> List<T> method_18023(class_1299<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity.method_5864() != type || !entity.method_5829().intersects(box)) continue;
            @SuppressWarnings("unchecked") T typed = (T) entity;
            if (predicate.test(typed)) found.add(typed);
        }
        return found;
    }

    public class_1657 method_18470(UUID uuid) {
        return entities.get(uuid) instanceof class_1657 player ? player : null;
    }

    /** Every entity in this world, in the order they came. */
    public List<class_1297> entities() { return List.copyOf(entities.values()); }

    /** Takes an entity out without removing it (it moves elsewhere). */
    public void takeOut(class_1297 entity) { entities.remove(entity.method_5667(), entity); }

    /** Called by an entity that was removed. */
    protected void onEntityRemoved(class_1297 entity) { entities.remove(entity.method_5667(), entity); }
}
