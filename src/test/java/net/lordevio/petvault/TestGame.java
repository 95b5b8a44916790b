package net.lordevio.petvault;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import standin.ModLoader;

/** Boots the mod as the stand-in server start does, in a fresh game directory per test JVM. */
final class TestGame {
    private TestGame() {}

    /** A fresh game directory with the given config file (none when null), then the loader's main entrypoints. */
    static Path boot(String configJson) {
        try {
            Path dir = Files.createTempDirectory("pet_vault_test");
            System.setProperty("user.dir", dir.toString());
            if (configJson != null) {
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config/pet_vault.json"), configJson);
            }
            ModLoader.runMain();
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static MinecraftServer server(Path dir) {
        return new MinecraftServer(dir);
    }

    /** A player joining over a connection with nobody at the other end. */
    static class_3222 join(MinecraftServer server, String name) {
        return server.method_3760().connect(class_2535.connectLocal()[0],
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /** The text of the last message the player got. */
    static String lastMessage(class_3222 player) {
        var messages = player.receivedMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }
}
