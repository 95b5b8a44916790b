package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** A start with an empty config file runs with the defaults and writes them all. */
class EmptyConfigTest {
    @Test
    void anEmptyConfigFileGivesTheDefaults() throws Exception {
        Path dir = TestGame.boot("");
        assertEquals(10, PetVaultServices.CONFIG.maxPets());
        assertEquals(-1, PetVaultServices.CONFIG.maxSummonedPets());
        assertEquals(2000L, PetVaultServices.CONFIG.summonCooldownMs());
        assertEquals(15, JsonParser.parseString(Files.readString(dir.resolve("config/pet_vault.json"))).getAsJsonObject().size());
    }
}
