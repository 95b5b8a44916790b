package net.lordevio.petvault.screen;

import net.lordevio.petvault.client.ForgeClientSetup;

/**
 * Forge radial menu screen — delegates all logic to the common
 * {@link RadialMenuScreen}. The hold key is the Forge-registered
 * {@link ForgeClientSetup#OPEN_LOCKET_KEY}.
 */
public class ForgeRadialMenuScreen extends RadialMenuScreen {

    public ForgeRadialMenuScreen() {
        // Every instance uses the same static key from ForgeClientSetup.
        super(ForgeClientSetup.OPEN_LOCKET_KEY);
    }
}
