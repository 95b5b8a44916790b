// Stand-in for Minecraft's Entity (net.minecraft.class_1297); written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_1297 {
    /** Why an entity left its world. */
    public enum class_5529 {
        KILLED,
        DISCARDED,
        field_27000,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    private final class_1299<?> type;
    protected class_1937 world;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_5529 removalReason;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    /** Where the entity last entered a portal; used when it changes dimension. */
    private class_2338 portalEntrancePos;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    public UUID method_5667() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public class_2561 method_5477() {
        return customName != null ? customName
                : class_2561.method_43471("entity." + type.id().method_12836() + "." + type.id().method_12832());
    }
    public void method_5665(class_2561 name) { this.customName = name; }

    // ── Position ─────────────────────────────────────────────────────────────

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    /**
     * Passengers are moved at once to the very same coordinates here; in Minecraft they follow on
     * the vehicle's tick at a riding offset.
     */
    public void method_5814(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        for (class_1297 passenger : passengers) passenger.method_5814(x, y, z);
    }
    public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); }

    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** The unit vector the entity looks along. */
    public class_243 method_5720() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public float method_17681() { return type.width(); }
    public float method_17682() { return type.height(); }

    public class_238 method_5829() {
        double half = type.width() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public class_3419 method_5634() { return class_3419.field_15254; }

    // ── Command tags ─────────────────────────────────────────────────────────

    public Set<String> method_5752() { return commandTags; }
    /**
     * There is no cap on the number of tags here, unlike Minecraft, where adding fails once the
     * entity holds 1024 tags.
     */
    public boolean method_5780(String tag) { return commandTags.add(tag); }
    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    // ── Riding ───────────────────────────────────────────────────────────────

    public boolean method_5804(class_1297 entity) { return method_5873(entity, false); }

    public boolean method_5873(class_1297 entity, boolean force) {
        // Riding something already makes this fail here, while Minecraft's entity leaves its
        // current vehicle first and then mounts.
        if (entity == this || vehicle != null || entity.method_5685().contains(this)) return false;
        if (!force && entity.passengers.size() >= entity.type.maxPassengers()) return false;
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return List.copyOf(passengers); }

    // ── Life and removal ─────────────────────────────────────────────────────

    public boolean method_5805() { return removalReason == null; }
    public class_5529 method_35049() { return removalReason; }

    public void method_31472() { remove(class_5529.DISCARDED); }

    /** Takes the entity out of its world for the given reason. */
    public void remove(class_5529 reason) {
        if (removalReason != null) return;
        removalReason = reason;
        for (class_1297 passenger : method_5685()) passenger.method_5848();
        method_5848();
        if (world != null) world.onEntityRemoved(this);
    }

    /** Moves to another level: a copy of the entity appears there and this one leaves. */
    public class_1297 method_5731(class_3218 destination) {
        class_2487 nbt = new class_2487();
        if (!method_5786(nbt)) return null;
        nbt.method_10551("Passengers");
        class_1297 copy = class_1299.method_17842(nbt, destination, e -> e);
        remove(class_5529.CHANGED_DIMENSION);
        if (copy != null) destination.method_8649(copy);
        return copy;
    }

    // ── Saving ───────────────────────────────────────────────────────────────

    /** Saves the entity with its type id; false once the entity has been removed. */
    public boolean method_5786(class_2487 nbt) {
        // Any removal stops saving in this stub; in Minecraft, entities removed by being unloaded
        // to a chunk or with a player are still saved.
        if (removalReason != null) return false;
        nbt.method_10582("id", type.id().toString());
        method_5647(nbt);
        return true;
    }

    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10566("Pos", doubles(x, y, z));
        // The stub keeps no velocity, so Motion is always saved as zeros, and Minecraft's other
        // entity fields such as fire, air and fall distance are not written.
        nbt.method_10566("Motion", doubles(0, 0, 0));
        class_2499 rotation = new class_2499();
        rotation.add(new class_2494(yaw));
        rotation.add(new class_2494(pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_25927("UUID", uuid);
        if (!commandTags.isEmpty()) {
            class_2499 tags = new class_2499();
            commandTags.forEach(t -> tags.add(new class_2519(t)));
            nbt.method_10566("Tags", tags);
        }
        // The name is saved as its plain string and read back as a literal text; Minecraft saves
        // it as JSON text, so style and translation keys survive there but not here.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (!passengers.isEmpty()) {
            class_2499 list = new class_2499();
            for (class_1297 passenger : passengers) {
                class_2487 p = new class_2487();
                if (passenger.method_5786(p)) list.add(p);
            }
            nbt.method_10566("Passengers", list);
        }
        addAdditionalSaveData(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) {
        class_2499 pos = nbt.method_10554("Pos", 6);
        if (pos.size() == 3) method_5814(pos.method_10611(0), pos.method_10611(1), pos.method_10611(2));
        class_2499 rotation = nbt.method_10554("Rotation", 5);
        if (rotation.size() == 2) {
            yaw = rotation.method_10604(0);
            pitch = rotation.method_10604(1);
        }
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) commandTags.add(((class_2519) tags.get(i)).asString());
        if (nbt.method_10545("CustomName")) customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        readAdditionalSaveData(nbt);
    }

    /** The entity's own data; subclasses add theirs. */
    protected void addAdditionalSaveData(class_2487 nbt) {}

    protected void readAdditionalSaveData(class_2487 nbt) {}

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double v : values) list.add(new class_2489(v));
        return list;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " " + uuid + " at " + method_19538() + "]";
    }
}
