// Stand-in for Minecraft's PlayerManager (net.minecraft.class_3324): joins, leaves, respawns, and saves
// players to disk under the run directory; written for this project, not Minecraft code.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final Path playerDataDir;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server, Path playerDataDir) {
        this.server = server;
        this.playerDataDir = playerDataDir;
    }

    public List<class_3222> method_14571() { return List.copyOf(players); }

    /**
     * A player joins over the connection: its saved data (if any) is loaded, it enters the
     * overworld, then JOIN fires.
     */
    public class_3222 connect(class_2535 connection, GameProfile profile) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        player.method_5814(0.5, 64, 0.5);
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try {
                player.method_5651(class_2507.read(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        class_3244 handler = new class_3244(server, connection, player);
        world.method_8649(player);
        players.add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, (channel, buf) -> ServerPlayNetworking.send(player, channel, buf), server);
        return player;
    }

    /** A new player object replaces the old one after death (alive false) or leaving the End (alive true). */
    public class_3222 method_14556(class_3222 old, boolean alive) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, old.getGameProfile());
        player.method_5814(0.5, 64, 0.5);
        player.field_13987 = old.field_13987;
        if (player.field_13987 != null) player.field_13987.field_14140 = player;
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, alive);
        ((class_3218) old.method_37908()).takeOut(old);
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, player);
        world.method_8649(player);
        return player;
    }

    /** The player leaves: saved to disk, taken out of its level and the list. */
    public void method_14611(class_3222 player) {
        savePlayerData(player);
        player.remove(class_1297.class_5529.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void savePlayerData(class_3222 player) {
        try {
            Files.createDirectories(playerDataDir);
            class_2507.write(player.method_5647(new class_2487()), dataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path dataFile(class_3222 player) {
        return playerDataDir.resolve(player.method_5667() + ".dat");
    }
}
