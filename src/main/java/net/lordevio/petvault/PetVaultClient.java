/*
 * Client-only entry point: it adds NeoForge's built-in config screen for this mod and, during
 * client setup, sets the client send hook to forward payloads to the server.
 */
package net.lordevio.petvault;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@Mod(value = PetVault.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = PetVault.MODID, value = Dist.CLIENT)
public class PetVaultClient {

    public PetVaultClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Until client setup runs, this hook keeps whatever value PetVaultServices gave it before.
        PetVaultServices.CLIENT_SEND = payload -> ClientPacketDistributor.sendToServer(payload);
    }

}
