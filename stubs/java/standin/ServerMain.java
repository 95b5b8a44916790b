// Stand-in dedicated server start: boots the stand-in loader (mixins applied by the agent, main
// entrypoints run), starts the stand-in server in the working directory, ticks it and stops it.
// Written for this project; not Minecraft code.
package standin;

import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public final class ServerMain {
    private ServerMain() {}

    /** Argument: the number of ticks to run (default 100, 20 per second). */
    public static void main(String[] args) throws InterruptedException {
        int ticks = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0].trim()) : 100;
        ModLoader.runMain();
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath());
        System.out.println("[Server] Config directory: " + ModLoader.configDir());
        System.out.println("[Server] Server receivers: " + ServerPlayNetworking.channels());
        System.out.println("[Server] Started; running " + ticks + " ticks");
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Thread.sleep(50);
        }
        server.stop();
        System.out.println("[Server] Stopped after " + server.ticks() + " ticks");
    }
}
