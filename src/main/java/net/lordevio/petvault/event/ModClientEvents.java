/*
 * Client-only input handling for the locket. It registers two key mappings under one category,
 * then on each client tick the unsummon key sends a TogglePetPayload with no pet id to the server,
 * and the locket key drives opening and closing RadialMenuScreen.
 */
package net.lordevio.petvault.event;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Optional;
import java.util.Set;

import net.lordevio.petvault.compat.CuriosCompat;
import net.lordevio.petvault.item.ModItems;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.screen.RadialMenuScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "pet_vault", value = Dist.CLIENT)
public class ModClientEvents {

    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("pet_vault", "pet_vault"));

    public static final KeyMapping OPEN_LOCKET_KEY = new KeyMapping(
            "key.pet_vault.open_locket",
            InputConstants.KEY_V,
            CATEGORY
    );

    public static final KeyMapping UNSUMMON_ALL_KEY = new KeyMapping(
            "key.pet_vault.unsummon_all",
            InputConstants.UNKNOWN.getValue(),
            CATEGORY
    );

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(OPEN_LOCKET_KEY);
        event.register(UNSUMMON_ALL_KEY);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // consumeClick takes one queued press per call, so several quick presses are sent over the
        // following ticks.
        if (UNSUMMON_ALL_KEY.consumeClick()) {
            ClientPacketDistributor.sendToServer(
                    new TogglePetPayload(Optional.empty(), false, false));
        }

        // Reads the physical key straight from the window each tick, so the held state does not
        // depend on key-mapping handling while a screen is open.
        boolean keyDown = InputConstants.isKeyDown(mc.getWindow(), OPEN_LOCKET_KEY.getKey().getValue());

        // With Curios loaded only an equipped necklace counts, otherwise one anywhere in the
        // inventory is enough; CuriosCompat is touched only when the mod is present.
        boolean hasLocket = ModList.get().isLoaded("curios")
                ? CuriosCompat.hasLocketEquipped(mc.player)
                : mc.player.getInventory().hasAnyOf(Set.of(ModItems.PET_NECKLACE.get()));

        // The radial menu stays open only while the key is held and the locket is available.
        if (shouldOpenRadialMenu(keyDown, hasLocket, mc.gui.screen() == null)) {
            mc.gui.setScreen(new RadialMenuScreen());
        } else if (!keyDown || !hasLocket) {
            if (mc.gui.screen() instanceof RadialMenuScreen) {
                mc.gui.setScreen(null);
            }
        }
    }

    /**
     * Example: key held, locket present and no screen open gives true; with the menu already open
     * the third argument is false, so it is not reopened every tick.
     */
    static boolean shouldOpenRadialMenu(boolean keyDown, boolean hasLocket, boolean isScreenClosed) {
        return keyDown && hasLocket && isScreenClosed;
    }
}
