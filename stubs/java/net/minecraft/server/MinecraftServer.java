// Stand-in for Minecraft's MinecraftServer: an in-process server with an overworld and a nether, a
// player list, loaded data (tags, recipes) and a task queue run at the start of each tick; written
// for this project, not Minecraft code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path runDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager;
    private final class_3300 resourceManager = new class_3300();
    private final class_1863 recipeManager = new class_1863();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, 64));
        worlds.put(class_1937.field_25180, new class_3218(this, class_1937.field_25180, 32));
        this.playerManager = new class_3324(this, runDirectory.resolve("world/playerdata"));
        resourceManager.loadData(recipeManager);
    }

    public Path runDirectory() { return runDirectory; }
    public int ticks() { return ticks; }

    public class_3324 method_3760() { return playerManager; }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    public class_1863 method_3772() { return recipeManager; }
    public class_3300 method_34864() { return resourceManager; }

    /** Runs the task on the server thread at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: queued tasks, then each level, then END_SERVER_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (class_3218 world : worlds.values()) world.tick();
        ticks++;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stops the server: every player is disconnected, and so saved. */
    public void stop() {
        for (class_3222 player : playerManager.method_14571()) {
            if (player.field_13987 != null) player.field_13987.method_14367(class_2561.method_43470("Server closed"));
        }
    }
}
