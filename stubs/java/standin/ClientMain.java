// Stand-in client start: boots the stand-in loader with the main and client entrypoints, starts an
// in-process stand-in server, joins it with a stand-in client, ticks both and stops. Written for this
// project; not Minecraft code.
package standin;

import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.server.MinecraftServer;

public final class ClientMain {
    private ClientMain() {}

    /** Argument: the number of ticks to run (default 40). */
    public static void main(String[] args) throws InterruptedException {
        int ticks = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0].trim()) : 40;
        ModLoader.runMain();
        ModLoader.runClient();
        for (class_304 key : KeyBindingHelper.registered()) {
            System.out.println("[Client] Key binding " + key.getTranslationKey() + " -> " + class_3675.keyName(key.getCode())
                    + " (" + key.getCategory() + ")");
        }
        System.out.println("[Client] Client receivers: " + ClientPlayNetworking.channels());
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath());
        class_310 client = new class_310();
        client.joinServer(server, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        System.out.println("[Client] Joined the in-process server as Player");
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
            Thread.sleep(50);
        }
        client.disconnect();
        server.stop();
        System.out.println("[Client] Stopped after " + ticks + " ticks");
    }
}
