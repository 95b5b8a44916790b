/*
 * Attaches PetVault state to every player object and round-trips it through the player's saved
 * NBT. FabricPlatformStorage reaches the @Unique fields through the accessor methods.
 * petvault$save writes a nested compound at the end of the player's save, and petvault$load
 * restores from it at the end of the read. Load never touches the cooldown map, so it keeps
 * whatever the object already held, which is an empty map for a freshly built player.
 */
package net.lordevio.petvault.mixin;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lordevio.petvault.attachment.FabricPlayerDataAccessor;
import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into {@link class_1657} (the base player class).
 * <p>
 * Stores PetVault data in the player's NBT tag under the «PetVault» key,
 * and implements {@link FabricPlayerDataAccessor} so the rest of the mod
 * can read/write data through that interface.
 */
@Mixin(class_1657.class)
public abstract class PlayerDataMixin implements FabricPlayerDataAccessor {

    /**
     * Starts empty, and petvault$load replaces it only when a "pets" entry decodes; otherwise this
     * default stays.
     */
    @Unique private List<PetEntry>        petvault$pets         = new ArrayList<>();
    @Unique private boolean               petvault$reviveUnlocked  = false;
    @Unique private boolean               petvault$healingUnlocked = false;
    @Unique private long                  petvault$logoutTime      = 0L;
    @Unique private Map<UUID, long[]>     petvault$cooldowns       = new HashMap<>();

    /**
     * These accessors hand out the live list and store the caller's list as-is;
     * FabricPlatformStorage adds the defensive copies on both sides.
     */
    @Override public List<PetEntry> petvault$getPets()      { return petvault$pets; }
    @Override public void   petvault$setPets(List<PetEntry> pets) { this.petvault$pets = pets; }

    @Override public boolean petvault$isReviveUnlocked()    { return petvault$reviveUnlocked; }
    @Override public void    petvault$setReviveUnlocked(boolean v) { this.petvault$reviveUnlocked = v; }

    @Override public boolean petvault$isHealingUnlocked()   { return petvault$healingUnlocked; }
    @Override public void    petvault$setHealingUnlocked(boolean v) { this.petvault$healingUnlocked = v; }

    @Override public long    petvault$getLogoutTime()       { return petvault$logoutTime; }
    @Override public void    petvault$setLogoutTime(long ms){ this.petvault$logoutTime = ms; }

    @Override public Map<UUID, long[]> petvault$getCooldowns() { return petvault$cooldowns; }
    @Override public void petvault$setCooldowns(Map<UUID, long[]> m) { this.petvault$cooldowns = m; }

    // ── NBT persistence ───────────────────────────────────────────────────────

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void petvault$save(class_2487 tag, CallbackInfo ci) {
        class_2487 pv = new class_2487();

        // Pets list serialised via Codec
        Codec<List<PetEntry>> listCodec = PetEntry.CODEC.codec().listOf();
        // The list codec encodes through the given DynamicOps. If encoding fails, result() is
        // empty and the "pets" key is left out of the compound, so a later load keeps its current
        // list.
        listCodec.encodeStart(class_2509.field_11560, petvault$pets)
            .result()
            .ifPresent(t -> pv.method_10566("pets", t));

        pv.method_10556("revive",  petvault$reviveUnlocked);
        pv.method_10556("healing", petvault$healingUnlocked);
        pv.method_10544("logout",  petvault$logoutTime);

        // Note: cooldowns are not persisted to NBT.

        tag.method_10566("PetVault", pv);
    }

    /**
     * Injected at TAIL, so this runs after the player's own data has been read from the same tag.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void petvault$load(class_2487 tag, CallbackInfo ci) {
        // If the tag has no "PetVault" compound, every field keeps its current value.
        if (!tag.method_10545("PetVault")) return;
        class_2487 pv = tag.method_10562("PetVault");

        if (pv.method_10545("pets")) {
            Codec<List<PetEntry>> listCodec = PetEntry.CODEC.codec().listOf();
            class_2520 petsTag = pv.method_10580("pets");
            // decode yields a pair of the value and the leftover input, and getFirst takes the
            // list. The list is copied into an ArrayList so later edits work on a mutable list. A
            // decode error keeps the previous list.
            listCodec.decode(class_2509.field_11560, petsTag)
                .result()
                .ifPresent(p -> petvault$pets = new ArrayList<>(p.getFirst()));
        }

        petvault$reviveUnlocked  = pv.method_10577("revive");
        petvault$healingUnlocked = pv.method_10577("healing");
        petvault$logoutTime      = pv.method_10537("logout");
    }
}
