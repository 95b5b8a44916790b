// Stand-in for Minecraft's ServerWorld (net.minecraft.class_3218): a level of the stand-in server, with
// chunks that can be unloaded (their entities saved and removed) and loaded again by a ticket or by
// hand; written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215();
    private final Map<class_1923, List<class_2487>> unloadedChunks = new HashMap<>();
    private List<class_3215.Ticket> ticketsAtLastTick = List.of();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, int floorY) {
        super(false, key, floorY);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }

    public class_1297 method_14190(UUID uuid) { return entities.get(uuid); }

    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                 double dx, double dy, double dz, double speed) {
        return count;
    }

    public class_3215 method_14178() { return chunkManager; }

    @Override
    protected void onEntityRemoved(class_1297 entity) {
        super.onEntityRemoved(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** One game tick: time moves on and chunks under a ticket added by an earlier tick are loaded. */
    public void tick() {
        time++;
        for (class_3215.Ticket ticket : ticketsAtLastTick) {
            if (!chunkManager.tickets().contains(ticket)) continue;
            for (class_1923 chunk : List.copyOf(unloadedChunks.keySet())) {
                if (ticket.covers(chunk)) loadChunk(chunk);
            }
        }
        ticketsAtLastTick = chunkManager.tickets();
    }

    /** Unloads a chunk: its entities (players aside) are saved and removed as unloaded with the chunk. */
    public void unloadChunk(class_1923 chunk) {
        List<class_2487> saved = unloadedChunks.computeIfAbsent(chunk, c -> new ArrayList<>());
        for (class_1297 entity : entities()) {
            if (entity instanceof class_1657 || entity.method_5765() || !new class_1923(entity.method_24515()).equals(chunk)) continue;
            class_2487 nbt = new class_2487();
            if (entity.method_5786(nbt)) saved.add(nbt);
            entity.remove(class_1297.class_5529.field_27000);
        }
    }

    /** Loads an unloaded chunk again, bringing back the entities saved with it. */
    public void loadChunk(class_1923 chunk) {
        List<class_2487> saved = unloadedChunks.remove(chunk);
        if (saved == null) return;
        for (class_2487 nbt : saved) {
            class_1297 entity = class_1299.method_17842(nbt, this, e -> e);
            if (entity != null) method_8649(entity);
        }
    }
}
