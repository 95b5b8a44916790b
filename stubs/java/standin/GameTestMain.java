// Stand-in gametest start: boots the stand-in loader, starts a stand-in server and runs the mod's
// game tests, printing each result. Written for this project; not Fabric or Minecraft code.
package standin;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class GameTestMain {
    private GameTestMain() {}

    public static void main(String[] args) {
        ModLoader.runMain();
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath());
        List<GameTestRunner.Result> results = GameTestRunner.runAll(server);
        long failed = 0;
        for (GameTestRunner.Result r : results) {
            System.out.println("[GameTest] " + r.name() + ": " + (r.passed() ? "passed" : "FAILED: " + r.failure())
                    + " (" + r.ticks() + " ticks)");
            if (!r.passed()) failed++;
        }
        server.stop();
        System.out.println("GameTests: " + (results.size() - failed) + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }
}
