// Stand-in for Minecraft's ServerPlayerEntity (net.minecraft.class_3222); written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public class_3244 field_13987;
    private final List<class_2561> messages = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override public MinecraftServer method_5682() { return server; }

    /** A chat (or action bar, when overlay) message to this player. */
    public void method_43502(class_2561 message, boolean overlay) { messages.add(message); }

    /** Every message this player was sent, oldest first. */
    public List<class_2561> receivedMessages() { return messages; }

    /**
     * The player uses what it holds on an entity, as the game does: UseEntityCallback fires for the
     * main hand, then for the off hand, until a listener does not pass.
     */
    public class_1269 interactWith(class_1297 entity) {
        for (class_1268 hand : class_1268.values()) {
            class_1269 result = UseEntityCallback.EVENT.invoker().interact(this, world, hand, entity, new class_3966(entity));
            if (result != class_1269.field_5811) return result;
        }
        return class_1269.field_5811;
    }

    /** The player uses the item in the hand in the air; the hand then holds the stack the item gave back. */
    public class_1269 useItem(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        class_1271<class_1799> result = stack.method_7909().method_7836(world, this, hand);
        if (result.value() != stack) method_6122(hand, result.value());
        return result.result();
    }

    /** The player itself moves to the other level; its client is told through its connection. */
    @Override
    public class_1297 method_5731(class_3218 destination) {
        class_3218 origin = (class_3218) world;
        origin.takeOut(this);
        world = destination;
        field_13987.method_14364(new class_2724(destination.method_27983()));
        destination.method_8649(this);
        return this;
    }
}
