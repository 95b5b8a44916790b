package net.lordevio.petvault.logic;

import net.lordevio.petvault.PetVaultServices;

/**
 * Decides which crystal kinds are currently enabled by the config.
 * Unknown kinds are always enabled.
 */
public final class CrystalGate {
    public static final String LIFE = "life";
    public static final String SOUL = "soul";

    private CrystalGate() {}

    public static boolean isEnabled(String crystal) {
        // A null crystal throws NullPointerException at the switch. Any name other than LIFE or
        // SOUL falls to default and counts as enabled.
        return switch (crystal) {
            case LIFE -> PetVaultServices.CONFIG.enableLifeCrystal();
            case SOUL -> PetVaultServices.CONFIG.enableSoulCrystal();
            default -> true;
        };
    }
}
