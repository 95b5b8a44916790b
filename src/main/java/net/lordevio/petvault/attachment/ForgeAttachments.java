/*
 * Holds per-holder pet vault state as a Forge capability and saves part of it to NBT.
 * PET_VAULT_CAP is resolved from a capability token, and the annotation on Data has Forge register
 * the type automatically. Each Provider owns a single lazily created Data, hands it out only for
 * this capability, and serialises the pet list through PetEntry's codec together with the two
 * unlock flags and the logout time. The cooldowns map is not part of serializeNBT or
 * deserializeNBT, so it is only held in memory.
 */
package net.lordevio.petvault.attachment;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public final class ForgeAttachments {

    public static final Capability<Data> PET_VAULT_CAP =
            CapabilityManager.get(new CapabilityToken<>() {});

    @AutoRegisterCapability
    public static class Data {
        public List<PetEntry> pets = new ArrayList<>();
        public boolean reviveUnlocked = false;
        public boolean healingUnlocked = false;
        public long logoutTime = 0;
        public Map<UUID, long[]> cooldowns = new HashMap<>();
    }

    public static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        /**
         * The supplier runs once, on first resolve, and the result is cached, so getCapability and
         * both NBT methods share the same Data object.
         */
        private final LazyOptional<Data> instance = LazyOptional.of(Data::new);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // orEmpty returns the instance only when the request is for PET_VAULT_CAP and an empty
            // optional for any other capability; side is ignored.
            return PET_VAULT_CAP.orEmpty(cap, instance.cast());
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            instance.ifPresent(d -> {
                Codec<List<PetEntry>> listCodec = PetEntry.CODEC.codec().listOf();
                // If encoding fails, result() is empty and no pets entry is written, while the
                // flags and logout time are still stored.
                listCodec.encodeStart(NbtOps.f_128958_, d.pets)
                    .result()
                    .ifPresent(t -> tag.m_128365_("pets", t));
                tag.m_128379_("revive", d.reviveUnlocked);
                tag.m_128379_("healing", d.healingUnlocked);
                tag.m_128356_("logout", d.logoutTime);
            });
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            instance.ifPresent(d -> {
                // The pet list is replaced only behind this key check and only on a successful
                // decode; otherwise the existing list is kept.
                if (tag.m_128441_("pets")) {
                    Codec<List<PetEntry>> listCodec = PetEntry.CODEC.codec().listOf();
                    listCodec.decode(NbtOps.f_128958_, tag.m_128423_("pets"))
                        .result()
                        .ifPresent(p -> d.pets = new ArrayList<>((Collection<PetEntry>) p.getFirst()));
                }
                // Read without any key check, unlike the pet list.
                d.reviveUnlocked = tag.m_128471_("revive");
                d.healingUnlocked = tag.m_128471_("healing");
                d.logoutTime = tag.m_128454_("logout");
            });
        }
    }
}
