// Stand-in for Minecraft's MinecraftClient (net.minecraft.class_310): no window or renderer; it joins an
// in-process server, ticks, takes key presses and clicks, and draws the open screen into a DrawContext
// that keeps what was drawn. Written for this project, not Minecraft code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private class_634 networkHandler;
    private boolean shiftDown, controlDown;
    private final int width = 427, height = 240;

    public class_310() {
        instance = this;
        // A keybind text names the key its binding is bound to.
        class_2477.KEYBIND_NAMES = key -> KeyBindingHelper.registered().stream()
                .filter(binding -> binding.getTranslationKey().equals(key))
                .map(binding -> class_3675.keyName(binding.getCode()))
                .findFirst()
                .orElseGet(() -> class_2477.method_10517().method_4679(key, key));
    }

    public static class_310 method_1551() { return instance; }

    public class_634 method_1562() { return networkHandler; }

    /** Opens the screen (null closes the open one). */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.removed();
        field_1755 = screen;
        if (screen != null) screen.init(this, width, height);
    }

    /** Joins the server over an in-process connection; returns the player the server made. */
    public class_3222 joinServer(MinecraftServer server, GameProfile profile) {
        class_2535[] ends = class_2535.connectLocal();
        networkHandler = new class_634(this, ends[1]);
        field_1687 = new class_638();
        field_1724 = new class_746(this, field_1687, profile);
        return server.method_3760().connect(ends[0], profile);
    }

    /** Leaves the server. */
    public void disconnect() {
        if (networkHandler != null) networkHandler.connection().disconnect(class_2561.method_43470("Disconnected"));
    }

    public void onDisconnected() {
        networkHandler = null;
        field_1724 = null;
        field_1687 = null;
        method_1507(null);
    }

    /** One client tick. */
    public void tick() { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this); }

    /** A key goes down: the open screen gets it, else every key binding bound to it counts a press. */
    public void pressKey(int keyCode) {
        if (field_1755 != null) {
            field_1755.method_16803(keyCode, 0, 0);
            return;
        }
        for (class_304 binding : KeyBindingHelper.registered()) {
            if (binding.method_1417(keyCode, 0)) binding.press();
        }
    }

    public void setModifiers(boolean shift, boolean control) {
        this.shiftDown = shift;
        this.controlDown = control;
    }

    public boolean isShiftDown() { return shiftDown; }
    public boolean isControlDown() { return controlDown; }

    /** Draws the open screen with the mouse at (x, y); the context holds what was drawn. */
    public class_332 render(int mouseX, int mouseY) {
        class_332 context = new class_332();
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0f);
        return context;
    }

    /** A mouse click on the open screen; false when nothing took it. */
    public boolean click(double mouseX, double mouseY, int button) {
        return field_1755 != null && field_1755.method_25402(mouseX, mouseY, button);
    }
}
