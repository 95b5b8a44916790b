/*
 * Supplies PetVaultFabricClient.OPEN_LOCKET_KEY as the radial menu's close key.
 */
package net.lordevio.petvault.screen;

import net.lordevio.petvault.PetVaultFabricClient;

public class FabricRadialMenuScreen extends RadialMenuScreen {

    public FabricRadialMenuScreen() {
        super(PetVaultFabricClient.OPEN_LOCKET_KEY);
    }
}
