/*
 * Tracks, per player id, pets whose recall or verification is waiting on a chunk ticket, and
 * finishes each once the pet entity is found or the wait runs out. startRecall or startVerify adds
 * a ticket and a PendingRecall to the shared pending map, and tick must then run for that player
 * to advance it. On success, finish captures the pet into its vault slot (recalls only) and
 * releases the ticket; on expiry, timeout resets the slot and sets cooldowns. cancelAll drops
 * every pending entry for a player and releases its tickets without touching storage.
 */
package net.lordevio.petvault.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4208;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side tracker for pending pet recalls.
 *
 * <p>A recall adds a chunk ticket around the pet's last known position, and
 * on each player tick checks whether the pet entity exists in the target
 * level. Once found, the pet is captured and the updated slot is written back
 * to storage (unless the request is verify-only), and the ticket is released.
 * If the entity does not appear within {@link #MAX_WAIT_TICKS}, the ticket is
 * released and the slot's summoned state is reset.
 *
 * <p>The whole system is in-memory.
 */
public final class PetRecallManager {
	private static final int LOAD_RADIUS = 1;
	private static final int MAX_WAIT_TICKS = 200; // 10 seconds at 20 TPS

	/**
	 * The long literal makes the product a long: 200 ticks times 50 ms gives 10000 ms.
	 */
	public static long maxWaitMs() {
		return MAX_WAIT_TICKS * 50L; // 1 tick = 50ms at canonical 20 TPS
	}

	private PetRecallManager() {
	}

	/**
	 * A record is immutable, so tick builds a new one to count a waited tick, and startInternal
	 * builds one to clear verifyOnly.
	 */
	private record PendingRecall(UUID vaultId, UUID entityId, class_4208 pos, int ticksWaited, boolean verifyOnly) {
	}

	/**
	 * Keyed by the player's UUID; each list holds at most one entry per vault id, which
	 * startInternal enforces.
	 */
	private static final Map<UUID, List<PendingRecall>> pending = new HashMap<>();

	/**
	 * The loading message and acknowledge sound are sent only when startRecall returns true,
	 * including when the pet was already pending.
	 */
	public static boolean tryStartRecall(class_3218 currentLevel, class_3222 player, PetEntry entry) {
		boolean started = startRecall(currentLevel, player, entry);
		if (started) {
			player.method_43502(class_2561.method_43469("pet_vault.recall.loading", entry.displayName()), true);
			playAcknowledgeSound(currentLevel, player);
		}
		return started;
	}

	public static void playAcknowledgeSound(class_3218 level, class_3222 player) {
		level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.5f, 1.0f);
	}

	public static boolean startRecall(class_3218 currentLevel, class_3222 player, PetEntry entry) {
		return startInternal(currentLevel, player, entry, false);
	}

	public static boolean startVerify(class_3218 currentLevel, class_3222 player, PetEntry entry) {
		return startInternal(currentLevel, player, entry, true);
	}

	private static boolean startInternal(class_3218 currentLevel, class_3222 player, PetEntry entry, boolean verifyOnly) {
		// Without a stored entity id and position, there is nothing to look up or load, so nothing
		// is queued.
		if (entry.entityId().isEmpty() || entry.lastKnownPos().isEmpty()) return false;
		List<PendingRecall> list = pending.computeIfAbsent(player.method_5667(), k -> new ArrayList<>());
		// A second request for a pet that is already pending returns true without adding another
		// ticket or entry, so each vault id holds at most one ticket. A recall turns a pending
		// verify into a recall, so the pet is still captured.
		if (!verifyOnly) list.replaceAll(p -> p.vaultId().equals(entry.vaultId()) ? new PendingRecall(p.vaultId(), p.entityId(), p.pos(), p.ticksWaited(), false) : p);
		if (list.stream().anyMatch(p -> p.vaultId().equals(entry.vaultId()))) {
			return true;
		}
		class_4208 pos = entry.lastKnownPos().get();
		MinecraftServer server = currentLevel.method_8503();
		class_3218 target = server.method_3847(pos.method_19442());
		// If the saved dimension cannot be resolved, no ticket is added and false is returned.
		if (target == null) return false;
		class_1923 chunk = new class_1923(pos.method_19446());
		// The ticket is added at the position's chunk with LOAD_RADIUS; releaseTicket must use the
		// same type, chunk and radius to remove it.
		target.method_14178().method_17297(class_3230.field_14033, chunk, LOAD_RADIUS, chunk);
		list.add(new PendingRecall(entry.vaultId(), entry.entityId().get(), pos, 0, verifyOnly));
		return true;
	}

	/**
	 * Rebuilds the player's list each call, so entries that finish or expire drop out and the rest
	 * carry an incremented wait count.
	 */
	public static void tick(class_3222 player) {
		List<PendingRecall> list = pending.get(player.method_5667());
		if (list == null || list.isEmpty()) return;
		MinecraftServer server = player.method_37908().method_8503();
		List<PendingRecall> stillPending = new ArrayList<>(list.size());
		for (PendingRecall recall : list) {
			class_3218 target = server.method_3847(recall.pos().method_19442());
			// A level that cannot be resolved is treated like an absent entity, so the entry still
			// counts toward its timeout.
			class_1297 entity = target == null ? null : target.method_14190(recall.entityId());
			class_1923 chunk = new class_1923(recall.pos().method_19446());
			if (entity != null) {
				finish(player, target, recall, entity);
				continue;
			}
			// Timing uses the count after this tick: an entry created with 0 reaches 199 after 199
			// misses, and on the next miss 199 + 1 >= 200 ends it, so it waits at most 200 ticks.
			if (recall.ticksWaited() + 1 >= MAX_WAIT_TICKS) {
				// target may be null here; releaseTicket then does nothing.
				releaseTicket(target, chunk);
				timeout(player, recall);
				continue;
			}
			stillPending.add(new PendingRecall(recall.vaultId(), recall.entityId(), recall.pos(), recall.ticksWaited() + 1, recall.verifyOnly()));
		}
		// Removing the key when nothing is left keeps the map free of empty lists for players with
		// no pending recalls.
		if (stillPending.isEmpty()) {
			pending.remove(player.method_5667());
		} else {
			pending.put(player.method_5667(), stillPending);
		}
	}

	/**
	 * Removes the entries first, so a later tick for this player finds nothing and no timeout or
	 * capture runs.
	 */
	public static void cancelAll(class_3222 player) {
		List<PendingRecall> list = pending.remove(player.method_5667());
		if (list == null) return;
		MinecraftServer server = player.method_37908().method_8503();
		for (PendingRecall recall : list) {
			releaseTicket(server.method_3847(recall.pos().method_19442()), new class_1923(recall.pos().method_19446()));
		}
	}

	private static void finish(class_3222 player, class_3218 level, PendingRecall recall, class_1297 entity) {
		// A verify-only entry skips storage entirely but still releases its ticket below.
		if (!recall.verifyOnly()) {
			List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
			int slot = PetToggleLogic.findSlotByVaultId(pets, recall.vaultId());
			// If the slot no longer exists, the entity is left alone and only the ticket is
			// released.
			if (slot >= 0) {
				PetEntry current = pets.get(slot);
				Optional<PetEntry> stored = PetToggleLogic.captureAndStore(level, current, entity);
				if (stored.isPresent()) {
					// Writes a copy with the one slot replaced and hands it back through setPets,
					// leaving the list from getPets unchanged.
					List<PetEntry> next = new ArrayList<>(pets);
					next.set(slot, stored.get());
					PetVaultServices.STORAGE.setPets(player, next);
					applyPostStoreCooldown(player, recall.vaultId());
				} else {
					// On a failed capture, the store cooldown is rewritten while the last two
					// values of the entry are kept.
					clearStoreCooldown(player, recall.vaultId());
					PetToggleLogic.sendStoreFailed(player, current.displayName());
				}
			}
		}
		releaseTicket(level, new class_1923(recall.pos().method_19446()));
	}

	private static void timeout(class_3222 player, PendingRecall recall) {
		List<PetEntry> pets = PetVaultServices.STORAGE.getPets(player);
		int curSlot = PetToggleLogic.findSlotByVaultId(pets, recall.vaultId());
		if (curSlot < 0) return;
		PetEntry cur = pets.get(curSlot);
		// The slot is reset only if it still holds the same entity id; an empty or different id
		// means the slot changed since the request, so it is left as is.
		if (!cur.entityId().map(recall.entityId()::equals).orElse(false)) return;
		List<PetEntry> next = new ArrayList<>(pets);
		next.set(curSlot, cur.resetSummonedState());
		PetVaultServices.STORAGE.setPets(player, next);
		applyPostStoreCooldown(player, recall.vaultId());
		player.method_43502(class_2561.method_43469("pet_vault.recall.timeout", cur.displayName()), true);
		player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14701, class_3419.field_15248, 1.0f, 0.8f);
	}

	private static void applyPostStoreCooldown(class_3222 player, UUID vaultId) {
		long storeMs = PetVaultServices.CONFIG.storeCooldownMs();
		long summonMs = PetVaultServices.CONFIG.summonCooldownMs();
		long now = System.currentTimeMillis();

		Map<UUID, long[]> cooldowns = new HashMap<>(PetVaultServices.STORAGE.getPetCooldowns(player));
		// Each entry holds four longs; only index 2 is a time, for example now + 3000 when
		// summonMs is 3000.
		cooldowns.put(vaultId, new long[]{0, storeMs, now + summonMs, summonMs});
		PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);
	}

	private static void clearStoreCooldown(class_3222 player, UUID vaultId) {
		Map<UUID, long[]> cooldowns = new HashMap<>(PetVaultServices.STORAGE.getPetCooldowns(player));
		// With no existing entry, a new long[4] of zeros supplies the kept values at indices 2 and
		// 3.
		long[] current = cooldowns.getOrDefault(vaultId, new long[4]);
		cooldowns.put(vaultId, new long[]{0, PetVaultServices.CONFIG.storeCooldownMs(), current[2], current[3]});
		PetVaultServices.STORAGE.setPetCooldowns(player, cooldowns);
	}

	private static void releaseTicket(class_3218 level, class_1923 chunk) {
		// A null level means the dimension could not be resolved when the entry was checked, so
		// there is no ticket to release there.
		if (level == null) return;
		level.method_14178().method_17300(class_3230.field_14033, chunk, LOAD_RADIUS, chunk);
	}
}
