/*
 * Client-only setup on the mod event bus. It declares two key bindings in the pet_vault category.
 * When Forge fires the key-mapping registration event, it registers both bindings and installs the
 * client-to-server send hook in PetVaultServices.
 */
package net.lordevio.petvault.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.lordevio.petvault.PetVaultForge;
import net.lordevio.petvault.PetVaultServices;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "pet_vault", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ForgeClientSetup {

    /**
     * The default key is V, and players can rebind it in the controls menu.
     */
    public static final KeyMapping OPEN_LOCKET_KEY = new KeyMapping(
            "key.pet_vault.open_locket", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, "key.categories.pet_vault");

    /**
     * GLFW_KEY_UNKNOWN leaves this binding unassigned until the player chooses a key.
     */
    public static final KeyMapping UNSUMMON_ALL_KEY = new KeyMapping(
            "key.pet_vault.unsummon_all", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN, "key.categories.pet_vault");

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_LOCKET_KEY);
        event.register(UNSUMMON_ALL_KEY);
        // Points the shared send hook at the Forge channel's sendToServer. This class subscribes
        // only for Dist.CLIENT, so the hook is set only on clients, and only once key registration
        // has run.
        PetVaultServices.CLIENT_SEND = payload -> PetVaultForge.CHANNEL.sendToServer(payload);
    }
}
