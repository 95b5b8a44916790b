/*
 * Draws a ring of pet slots around the screen centre, one wedge per configured slot, and turns
 * mouse clicks on that ring into network payloads. Each frame, the render method recomputes the
 * hovered slice from the mouse position and darkens the screen. It then draws every slice's
 * background, cooldown overlay, trigger ring and label, and finally a spinning model of the
 * hovered pet inside the inner circle. Pet and cooldown state is read from ClientPetData on every
 * call. The click handler acts on the hover index stored by the last render, so clicks before the
 * first frame see -1 and do nothing. The pending reorder selection lives only in this screen and
 * is cleared on close, while the preview entity is cached per slot and pet.
 */
package net.lordevio.petvault.screen;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.lordevio.petvault.ClientPetData;
import net.lordevio.petvault.PetVaultServices;
import net.lordevio.petvault.attachment.PetEntry;
import net.lordevio.petvault.attachment.TriggerType;
import net.lordevio.petvault.network.SwapPetsPayload;
import net.lordevio.petvault.network.TogglePetPayload;
import net.lordevio.petvault.network.ToggleTriggerPayload;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4588;
import net.minecraft.class_490;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class RadialMenuScreen extends class_437 {

    /**
     * Slices occupy distances 28 to 112 from the centre; getSliceAt reports -1 outside this band,
     * and the preview model is fitted inside the 28-pixel hole.
     */
    private static final int INNER_RADIUS = 28;
    private static final int OUTER_RADIUS = 112;

    private static final int OVERLAY_COLOR          = 0x40000000;
    private static final int COLOR_TEXT              = 0xFFFFFFFF;
    private static final int COLOR_TEXT_EMPTY        = 0xFFAAAAAA;
    private static final int SLICE_BG_IDLE           = 0xE0444444;
    private static final int SLICE_BG_HOVERED        = 0xE0888888;
    private static final int SLICE_BG_SUMMONED       = 0xE0225522;
    private static final int SLICE_BG_SUMMONED_HOVERED = 0xE0448844;
    private static final int SLICE_BG_DEAD           = 0xE0552222;
    private static final int SLICE_BG_DEAD_HOVERED   = 0xE0884444;
    private static final int SLICE_BG_EMPTY          = 0x80282828;
    private static final int SLICE_BG_EMPTY_HOVERED  = 0x80505050;
    // Ring drawn just outside the slice area (beyond OUTER_RADIUS) to indicate trigger types
    private static final int TRIGGER_INDICATOR_INNER = 115;
    private static final int TRIGGER_INDICATOR_OUTER = 119;
    private static final int TRIGGER_COLOR           = 0xFF4488FF;
    private static final int TRIGGER_COLOR_HOVERED   = 0xFF66AAFF;
    private static final int SLICE_BG_REORDER_SELECTED = 0xE0CC8800;
    private static final int SLICE_BG_REORDER_SELECTED_HOVERED = 0xE0FFBB00;
    private static final int COOLDOWN_OVERLAY_COLOR = 0x80AAAAAA;
    /**
     * Segment count for a full circle; each wedge gets a proportional share, with a minimum of
     * one.
     */
    private static final int ARC_SEGMENTS = 128;
    private static final float PREVIEW_HITBOX_PADDING = 2.0f;

    /**
     * Index of the slice under the mouse, or -1 if none; it is refreshed every frame and may point
     * past the end of the pet list when the hovered slot is empty.
     */
    private int hoveredSlice = -1;
    /**
     * Vault id of the first pet picked for a swap; it is null when no swap is pending.
     */
    private UUID reorderSelectedVaultId = null;

    private class_1309 previewEntity = null;
    private int previewSlot = -2;       // tracks which slot the entity was created for
    private UUID previewVaultId = null; // and which pet
    /**
     * Distinguishes "never built" from "built and failed", since previewEntity is null in both
     * cases.
     */
    private boolean previewAttempted = false;
    /**
     * Null when created through the public constructor, in which case only the inherited key
     * handling can close the screen.
     */
    private final class_304 closeKey;

    public RadialMenuScreen() {
        this(null);
    }

    protected RadialMenuScreen(class_304 closeKey) {
        super(class_2561.method_43473());
        this.closeKey = closeKey;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The ring is centred on the screen, so every angle and distance below is measured from
        // this point.
        int cx = field_22789 / 2;
        int cy = field_22790 / 2;

        List<PetEntry> pets = ClientPetData.pets;
        Map<UUID, long[]> cooldowns = ClientPetData.cooldowns;

        // The hover is computed before drawing so that slice colours, the preview and later clicks
        // all agree on the same index.
        hoveredSlice = getSliceAt(mouseX, mouseY, cx, cy);

        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_25294(0, 0, field_22789, field_22790, OVERLAY_COLOR);

        renderSlices(graphics, cx, cy, pets, cooldowns);
        renderHoveredPreview(graphics, cx, cy, pets);
    }

    private void renderHoveredPreview(class_332 graphics, int cx, int cy, List<PetEntry> pets) {
        if (hoveredSlice < 0 || hoveredSlice >= pets.size()) return;

        class_1309 preview = getOrCreatePreview(pets.get(hoveredSlice), hoveredSlice);
        if (preview == null) return;

        // The model turns one full revolution every 6000 ms, driven by wall-clock time rather than
        // partialTick.
        float yawRad = (System.currentTimeMillis() % 6000L) / 6000f * (float) (Math.PI * 2);

        // Half side of the largest square inscribed in the inner circle; fit the entity bbox into it
        int halfSide = (int) (INNER_RADIUS / Math.sqrt(2));
        // With INNER_RADIUS 28, halfSide is (int)(28/√2) = 19, so the model gets a 38-pixel box.
        int availableSize = halfSide * 2;
        float maxDim = Math.max(preview.method_17681(), preview.method_17682()) * 2f;
        // Example: entity dimensions 1.0 and 2.0 give maxDim 4.0 and scale 9.5, which is passed as
        // 9; a zero size falls back to a scale of 38.
        float scale = maxDim > 0 ? availableSize / maxDim : availableSize;

        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).rotateY(yawRad);
        // Shifts the draw anchor down by half the second dimension times the scale; 2.0 / 2 × 9.5
        // rounds to 10.
        int yOffset = Math.round(preview.method_17682() / 2f * scale);
        class_490.method_48472(graphics, cx, cy + yOffset, (int) scale, pose, null, preview);
    }

    // Reuse existing entity if slot and pet unchanged; otherwise rebuild.
    private class_1309 getOrCreatePreview(PetEntry entry, int slot) {
        // The cache is keyed by slot index and vault id. A failed build is also cached, because
        // previewAttempted stays true, so there is no retry every frame until the hovered slot
        // or its pet changes.
        if (slot == previewSlot && entry.vaultId().equals(previewVaultId) && previewAttempted) return previewEntity;

        previewSlot = slot;
        previewVaultId = entry.vaultId();
        previewAttempted = true;
        // State is overwritten before the build is tried, so any early return or exception below
        // leaves a cached null for this slot and pet.
        previewEntity = null;

        class_638 level = field_22787.field_1687;
        if (level == null || entry.entityData().method_33133()) return null;

        try {
            // Any exception from building the entity is swallowed, leaving no preview; non-living
            // results are also discarded.
            class_1297 raw = class_1299.method_17842(entry.entityData(), level, e -> e);
            if (raw instanceof class_1309 living) {
                // Four values on the entity are zeroed before it is cached, so the only turning
                // comes from the pose quaternion in renderHoveredPreview.
                living.method_36456(0);
                living.method_36457(0);
                living.field_6283 = 0;
                living.field_6241 = 0;
                previewEntity = living;
            }
        } catch (Exception ignored) {}

        return previewEntity;
    }

    private void renderSlices(class_332 graphics, int cx, int cy, List<PetEntry> pets,
                               Map<UUID, long[]> cooldowns) {
        // The slice count comes from the config, not from the pet list, so slots beyond
        // pets.size() are drawn as empty.
        int total = PetVaultServices.CONFIG.maxPets();
        double angleStep = 2 * Math.PI / total;

        for (int i = 0; i < total; i++) {
            // Subtracting π/2 puts slice 0 at the top of the ring; with 8 slots, slice 2 is
            // centred at angle 0, on the right.
            double midAngle = (i * angleStep) - (Math.PI / 2);
            double startAngle = midAngle - (angleStep / 2.0);
            double endAngle = midAngle + (angleStep / 2.0);

            boolean hovered = (i == hoveredSlice);

            PetEntry entry = i < pets.size() ? pets.get(i) : null;
            long elapsed = (entry != null && entry.dead())
                    ? System.currentTimeMillis() - entry.deadSince().orElse(0L) : 0L;
            boolean reviveReady = entry != null && entry.dead() && elapsed >= PetVaultServices.CONFIG.reviveMs();
            boolean reorderSelected = entry != null
                    && reorderSelectedVaultId != null
                    && reorderSelectedVaultId.equals(entry.vaultId());

            int bgColor = sliceBgColor(entry, hovered, reviveReady, reorderSelected);
            drawWedge(graphics, cx, cy, startAngle, endAngle, INNER_RADIUS, OUTER_RADIUS, bgColor);

            float cdFraction = cooldownFraction(entry, cooldowns);
            if (cdFraction > 0) {
                // The overlay grows outward from the inner edge; a fraction of 0.5 reaches 28 + 84
                // × 0.5 = 70.
                float cdOuter = INNER_RADIUS + (OUTER_RADIUS - INNER_RADIUS) * cdFraction;
                drawWedge(graphics, cx, cy, startAngle, endAngle, INNER_RADIUS, cdOuter, COOLDOWN_OVERLAY_COLOR);
            }

            if (entry != null && entry.triggers().contains(TriggerType.BODYGUARD)) {
                int indicatorColor = hovered ? TRIGGER_COLOR_HOVERED : TRIGGER_COLOR;
                drawWedge(graphics, cx, cy, startAngle, endAngle, TRIGGER_INDICATOR_INNER, TRIGGER_INDICATOR_OUTER, indicatorColor);
            }

            // Labels sit at radius 70, midway across the slice band.
            int midRadius = (INNER_RADIUS + OUTER_RADIUS) / 2;
            int labelX = (int) (cx + Math.cos(midAngle) * midRadius);
            int labelY = (int) (cy + Math.sin(midAngle) * midRadius);

            if (entry == null) {
                // One-line labels are raised half a font-height field, and two-line labels a full
                // one, so the text block stays centred on the label point.
                graphics.method_25300(field_22793, "<Empty>", labelX, labelY - field_22793.field_2000 / 2, COLOR_TEXT_EMPTY);
            } else if (entry.dead()) {
                graphics.method_25300(field_22793, entry.displayName(), labelX, labelY - field_22793.field_2000, COLOR_TEXT);
                if (reviveReady) {
                    String maxHpText = Math.round(entry.maxHealth()) + " / " + Math.round(entry.maxHealth());
                    graphics.method_25300(field_22793, maxHpText, labelX, labelY, 0xFF55FF55);
                } else {
                    // Integer division truncates; with reviveMs 60000 and 12500 ms elapsed, this
                    // shows "47s".
                    long secsLeft = (PetVaultServices.CONFIG.reviveMs() - elapsed) / 1000;
                    graphics.method_25300(field_22793, secsLeft + "s", labelX, labelY, 0xFFFF5555);
                }
            } else if (!entry.summoned()) {
                graphics.method_25300(field_22793, entry.displayName(), labelX, labelY - field_22793.field_2000, COLOR_TEXT);
                // With maxHealth 0 or less the ratio is 1, shown green; 6 / 20 = 0.3 falls in the
                // orange band, above 0.25 but not above 0.5.
                float ratio = entry.maxHealth() > 0 ? entry.storedHealth() / entry.maxHealth() : 1.0f;
                int hpColor = ratio > 0.5f ? 0xFF55FF55 : ratio > 0.25f ? 0xFFFFAA00 : 0xFFFF5555;
                String healthText = Math.round(entry.storedHealth()) + " / " + Math.round(entry.maxHealth());
                graphics.method_25300(field_22793, healthText, labelX, labelY, hpColor);
            } else {
                graphics.method_25300(field_22793, entry.displayName(), labelX, labelY - field_22793.field_2000 / 2, COLOR_TEXT);
            }
        }
    }

    private static void drawWedge(class_332 graphics, int cx, int cy,
                                   double startAngle, double endAngle,
                                   double innerRadius, double outerRadius, int color) {
        Matrix4f pose = graphics.method_51448().method_23760().method_23761();
        class_4588 vc = graphics.method_51450().getBuffer(class_1921.method_51784());

        // Splits the packed colour into alpha and the three channels, shifting with >>> so that
        // alpha values above 0x7F do not come out negative.
        int a = (color >>> 24) & 0xFF;
        int r = (color >>> 16) & 0xFF;
        int g = (color >>> 8)  & 0xFF;
        int b =  color         & 0xFF;

        double span = endAngle - startAngle;
        // An 8-slot wedge spans π/4, so it gets 128 × 1/8 = 16 segments; the smallest spans still
        // get one.
        int segs = Math.max(1, (int) (ARC_SEGMENTS * Math.abs(span) / (2 * Math.PI)));

        for (int i = 0; i < segs; i++) {
            double a1 = startAngle + span * i / segs;
            double a2 = startAngle + span * (i + 1) / segs;

            float cos1 = (float) Math.cos(a1);
            float sin1 = (float) Math.sin(a1);
            float cos2 = (float) Math.cos(a2);
            float sin2 = (float) Math.sin(a2);

            float innerR = (float) innerRadius;
            float outerR = (float) outerRadius;

            // Each segment adds four vertices in the order outer-start, inner-start, inner-end,
            // outer-end, all in the same colour.
            vc.method_22918(pose, cx + cos1 * outerR, cy + sin1 * outerR, 0).method_1336(r, g, b, a).method_1344();
            vc.method_22918(pose, cx + cos1 * innerR, cy + sin1 * innerR, 0).method_1336(r, g, b, a).method_1344();
            vc.method_22918(pose, cx + cos2 * innerR, cy + sin2 * innerR, 0).method_1336(r, g, b, a).method_1344();
            vc.method_22918(pose, cx + cos2 * outerR, cy + sin2 * outerR, 0).method_1336(r, g, b, a).method_1344();
        }
    }

    private int getSliceAt(int mouseX, int mouseY, int cx, int cy) {
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);

        // Both radii are inclusive, so points exactly 28 or 112 away still count as on the ring.
        if (dist < INNER_RADIUS || dist > OUTER_RADIUS) return -1;

        int total = PetVaultServices.CONFIG.maxPets();
        // Rotate so slice 0 is centred at the top of the ring
        double angle = Math.atan2(dy, dx) + (Math.PI / 2) + (Math.PI / total);
        // atan2 can return values down to just above -π, so the angle can go negative. Example:
        // up-left at -3π/4 becomes -π/8, then 15π/8, which is slot 7.
        if (angle < 0) angle += 2 * Math.PI;

        // The modulo only matters when total is 1, where the angle can pass 2π.
        return (int) (angle / (2 * Math.PI) * total) % total;
    }

    // 0.0 = not on cooldown, 1.0 = just went on cooldown
    private static float cooldownFraction(PetEntry entry, Map<UUID, long[]> cooldowns) {
        if (entry == null) return 0f;
        long[] cd = cooldowns.get(entry.vaultId());
        if (cd == null) return 0f;

        long now = System.currentTimeMillis();
        // Each array holds two pairs, an end time and a full duration: indices 0 and 1 apply while
        // summoned, and 2 and 3 otherwise.
        long blockUntil = entry.summoned() ? cd[0] : cd[2];
        long total      = entry.summoned() ? cd[1] : cd[3];

        if (total <= 0 || blockUntil <= now) return 0f;
        // Example: 2500 ms left of a 10000 ms cooldown gives 0.25; the result is capped at 1 if
        // the remaining time exceeds the total.
        return Math.min(1f, (float)(blockUntil - now) / total);
    }

    private static int sliceBgColor(PetEntry entry, boolean hovered,
                                     boolean reviveReady, boolean reorderSelected) {
        // Priority order is reorder selection, then empty slot, then dead and waiting, then
        // summoned, then idle; a dead pet that is ready to revive uses the summoned or idle
        // colours.
        if (reorderSelected) {
            return hovered ? SLICE_BG_REORDER_SELECTED_HOVERED : SLICE_BG_REORDER_SELECTED;
        }
        if (entry == null) {
            return hovered ? SLICE_BG_EMPTY_HOVERED : SLICE_BG_EMPTY;
        }
        if (entry.dead() && !reviveReady) {
            return hovered ? SLICE_BG_DEAD_HOVERED : SLICE_BG_DEAD;
        }
        if (entry.summoned()) {
            return hovered ? SLICE_BG_SUMMONED_HOVERED : SLICE_BG_SUMMONED;
        }
        return hovered ? SLICE_BG_HOVERED : SLICE_BG_IDLE;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        List<PetEntry> pets = ClientPetData.pets;

        // Relies on hoveredSlice from the last render instead of recomputing it from mouseX and
        // mouseY.
        if (button == 0) {
            // Left click: toggle the hovered pet
            if (hoveredSlice >= 0 && hoveredSlice < pets.size()) {
                PetEntry entry = pets.get(hoveredSlice);
                // Sends the pet's vault id together with the current states of method_25442() and
                // method_25441().
                PetVaultServices.CLIENT_SEND.accept(new TogglePetPayload(Optional.of(entry.vaultId()), method_25442(), method_25441()));
                return true;
            }
            return false;

        } else if (button == 1 && !method_25442()) {
            // Without method_25442(), a right click toggles the BODYGUARD trigger, which
            // renderSlices shows as the outer ring.
            if (hoveredSlice >= 0 && hoveredSlice < pets.size()) {
                PetVaultServices.CLIENT_SEND.accept(new ToggleTriggerPayload(pets.get(hoveredSlice).vaultId(), TriggerType.BODYGUARD));
                return true;
            }
            return false;

        } else if (button == 1 && method_25442()) {
            if (hoveredSlice >= 0 && hoveredSlice < pets.size()) {
                UUID hoveredVaultId = pets.get(hoveredSlice).vaultId();
                // Two-step swap: the first pick selects a pet, picking it again cancels, and
                // picking a different pet sends the swap and clears the selection.
                if (reorderSelectedVaultId == null) {
                    reorderSelectedVaultId = hoveredVaultId;
                } else if (reorderSelectedVaultId.equals(hoveredVaultId)) {
                    reorderSelectedVaultId = null;
                } else {
                    PetVaultServices.CLIENT_SEND.accept(new SwapPetsPayload(reorderSelectedVaultId, hoveredVaultId));
                    reorderSelectedVaultId = null;
                }
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public void method_25419() {
        super.method_25419();
        // Clears the selection after super returns, so a reopened instance does not resume a
        // half-finished swap; the preview cache is kept.
        reorderSelectedVaultId = null;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // The close key closes the menu and consumes the press; all other keys go to the inherited
        // handling.
        if (closeKey != null && closeKey.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }
}
