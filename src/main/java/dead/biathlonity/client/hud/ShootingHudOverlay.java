package dead.biathlonity.client.hud;

import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.networking.s2c.SyncShootingHudPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5348;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

/**
 * Renders the shooting strip — one background-textured row per shooter, stacked and animated
 * like a scoreboard. Each row is drawn at {@value #SCALE}x from its native texture pixels.
 *
 * <p>Layout (native px):
 * <pre>
 *   [extras 0-109, only when extra ammo is shown, then a 10 px gap]
 *   background (910x106) with the flag background (140x107) at its left edge
 *     -> name text from the flag's right edge + 30
 *     -> targets_background plate (455x88 @ 439,9)
 *     -> 5 targets (65x65) centred in 82 px slots starting at +22
 *     -> misses_point dots (13x13) in columns of five, left of the plate
 *   [3 px gap]
 *   number plate (101x106), number centred
 * </pre>
 * <p>Rows stack upward from {@value #ANCHOR_Y_FRACTION} of the screen height,
 * {@value #ROW_STEP} px per row.
 */
@Environment(EnvType.CLIENT)
public final class ShootingHudOverlay implements HudRenderCallback {

    /**
     * Multiplier from native texture pixels to gui pixels; a 910 px background is 136.5 gui px
     * wide.
     */
    private static final float SCALE = 0.15F;

    /**
     * Vertical gui-pixel distance between row slots; order 2 sits 33 gui px above the anchor.
     */
    private static final float ROW_STEP = 16.5F;

    /** Fraction of screen height where the first (bottom) row sits. */
    private static final float ANCHOR_Y_FRACTION = 0.8F;

    /** Gap from the right edge of the screen. */
    private static final int MARGIN_RIGHT = 4;

    /** Time constant (seconds) for the rows sliding to their new place. */
    private static final float SHIFT_TIME_CONSTANT = 0.08F;

    /**
     * Seconds a new row takes to fade in and slide from the left into place.
     */
    private static final float ENTER_TIME = 0.25F;
    private static final float ENTER_SLIDE = 16F;

    /** How long a removed row slides right and fades out. */
    private static final float LEAVE_TIME = 0.25F;

    /** How far (gui px) a removed row slides right as it leaves. */
    private static final float LEAVE_SLIDE = 16F;

    // --- Native pixel geometry (1:1 with the shipped textures/gui/hud/shooting/ PNGs). ---
    private static final float MISS_FLASH_MS = 1050F;
    /**
     * Peak opacity of the miss flash, multiplied by the row fade and the pulse.
     */
    private static final float MISS_ALPHA = 0.45F;

    private static final int EXTRA_W = 109;
    private static final int EXTRA_H = 107;
    private static final int FLAG_W = 140;
    private static final int FLAG_H = 107;
    private static final int BG_W = 910;
    private static final int BG_H = 106;
    private static final int GAP_AFTER_EXTRA = 10;
    private static final int GAP_BEFORE_NUMBER = 3;
    private static final int TARGET_W = 455;
    private static final int TARGET_H = 88;
    private static final int TARGET_RIGHT_MARGIN = 16;
    /**
     * Target plate x: 910 - 455 - 16 = 439 native px, matching the layout above.
     */
    private static final int TARGET_X = BG_W - TARGET_W - TARGET_RIGHT_MARGIN;
    /**
     * Vertical centring in the background: (106 - 88) / 2 = 9.
     */
    private static final int TARGET_Y = (BG_H - TARGET_H) / 2;
    private static final int NUMBER_W = 101;
    private static final int NUMBER_H = 106;
    /**
     * Each target gets an 82 px slot; with a 22 px start the five slots span 22..432 inside the
     * 455 px plate.
     */
    private static final int ICON_SLOT = 82;
    private static final int ICON_START = 22;
    private static final int ICON_OPEN = 65;
    private static final int ICON_CLOSED = 65;
    /** Left inset for the name text, measured from the flag's right edge. */
    private static final int NAME_PADDING = 30;
    private static final int EXTRA_BAR_W = 86;
    private static final int EXTRA_BAR_H = 13;
    private static final int EXTRA_BAR_X = 13;
    /**
     * Vertical step between extra-ammo bars; bars start at y 19, so three bars sit at 19, 47 and
     * 75.
     */
    private static final int EXTRA_BAR_STEP = 28;
    private static final int MISS_DOT = 13;
    /**
     * Dots are 13 px with a 2 px gap, so five dots fill 16..89 px, the same step used between
     * columns.
     */
    private static final int MISS_DOT_STEP = 15;
    private static final int MISS_DOT_PER_COLUMN = 5;
    private static final int MISS_DOT_RIGHT = 8;
    private static final int MISS_DOT_TOP = 16;
    /** Shooter name font — the {@code gothampro_medium} font. */
    private static final class_2583 HUD_FONT =
            class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("biathlonity", "gothampro_medium")));
    /**
     * Bib-number font — the {@code gothampro_number} font; drawn centred with no
     * drop shadow so the number sits centred on its plate.
     */
    private static final class_2583 NUMBER_FONT =
            class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("biathlonity", "gothampro_number")));
    /** Light grey #E5E4E7. */
    private static final int NAME_COLOR = 0xE5E4E7;
    /** Dark blue #203842. */
    private static final int NUMBER_COLOR = 0x203842;
    /** Name text Y in background px. */
    private static final int NAME_Y = 63;
    /** Number text Y in background px. */
    private static final int NUMBER_Y = 63;
    /** Clear gap kept between the name text and the miss dots. */
    private static final int NAME_RIGHT_GAP = 8;

    private static final class_2960 BACKGROUND = tex("background");
    private static final class_2960 TARGETS_BACKGROUND = tex("targets_background");
    private static final class_2960 TARGET_OPEN = tex("target_open");
    private static final class_2960 TARGET_CLOSED = tex("target_closed");
    private static final class_2960 FLAG_BACKGROUND = tex("flag_background");
    private static final class_2960 EXTRA_BACKGROUND = tex("extras_background");
    private static final class_2960 EXTRA_AMMO = tex("extra_ammo");
    private static final class_2960 CARPET_NUMBER = tex("carpet_number");
    private static final class_2960 MISS = tex("miss");
    private static final class_2960 MISSES_POINT = tex("misses_point");

    /**
     * Rows keyed by shooter UUID; mutated by apply() and the render pass, which must run on the
     * same thread.
     */
    private static final Map<UUID, Row> ROWS = new HashMap<>();
    /**
     * Zero means "no previous frame", so the next frame uses dt = 0 and rows don't jump.
     */
    private static long lastFrameMs;

    private ShootingHudOverlay() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(new ShootingHudOverlay());
    }

    /** Applies a fresh authoritative shooter list (called by the payload handler). */
    public static void apply(List<SyncShootingHudPayload.Shooter> shooters) {
        // One timestamp for the whole update, so every row entering or leaving in this sync starts
        // together.
        long now = System.currentTimeMillis();
        Set<UUID> keep = new HashSet<>();
        int order = 0;
        for (SyncShootingHudPayload.Shooter shooter : shooters) {
            keep.add(shooter.uuid());
            Row row = ROWS.get(shooter.uuid());
            if (row == null) {
                row = new Row(shooter);
                row.enterStartMs = now;
                ROWS.put(shooter.uuid(), row);
            } else {
                // Only an increase starts the flash; a lower or equal count just updates the
                // baseline.
                if (shooter.misses() > row.lastMisses) {
                    row.missFlashStartMs = now;
                }
                row.lastMisses = shooter.misses();
                // A shooter who reappears before its fade ends is revived in place instead of
                // getting a new row.
                if (row.leaving) {
                    row.leaving = false;
                }
                row.data = shooter;
            }
            // Order follows payload position: index 0 is the bottom row.
            row.order = order++;
        }
        // Rows absent from this list start leaving; a row already leaving keeps its original start
        // time so its fade isn't restarted.
        for (Row row : ROWS.values()) {
            if (!keep.contains(row.data.uuid()) && !row.leaving) {
                row.leaving = true;
                row.leaveStartMs = now;
            }
        }
    }

    public static void clear() {
        ROWS.clear();
        lastFrameMs = 0L;
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Skip when there is no player or the HUD is hidden.
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        // Shooting rows are only shown alongside the race-state HUD.
        if (!TimerHudState.isVisible()) {
            lastFrameMs = 0L;
            return;
        }
        if (ROWS.isEmpty()) {
            lastFrameMs = 0L;
            return;
        }

        // Real elapsed time: scales the slide animations independently of the (possibly
        // throttled) server sync rate, so the motion never stalls between state updates.
        long now = System.currentTimeMillis();
        // Capped at 50 ms so a stall or long pause doesn't snap the easing in one frame.
        float dt = lastFrameMs == 0L ? 0F : Math.min(0.05F, (now - lastFrameMs) / 1000F);
        lastFrameMs = now;

        int width = context.method_51421();
        int height = context.method_51443();
        float anchor = height * ANCHOR_Y_FRACTION;

        // Drop fully-faded leaving rows now that we know the frame time.
        ROWS.values().removeIf(row -> row.leaving && (now - row.leaveStartMs) / (LEAVE_TIME * 1000F) >= 1F);
        if (ROWS.isEmpty()) {
            lastFrameMs = 0L;
            return;
        }

        // Ease every non-leaving row to its assigned slot; brand-new, unpositioned rows snap straight there.
        List<Row> ordered = new ArrayList<>(ROWS.values());
        for (Row row : ordered) {
            if (row.leaving) {
                continue;
            }
            // Target slot in gui px; with height 480 the anchor is 384, and order 1 targets 367.5.
            float targetY = anchor - row.order * ROW_STEP;
            if (Float.isNaN(row.y)) {
                row.y = targetY;
            } else if (dt > 0F) {
                // Exponential ease, independent of frame rate: at dt 0.016 s each frame covers
                // about 18% of the remaining distance.
                row.y += (targetY - row.y) * (1F - (float) Math.exp(-dt / SHIFT_TIME_CONSTANT));
                // Snap when within 0.05 px so the row doesn't creep toward the target forever.
                if (Math.abs(targetY - row.y) < 0.05F) {
                    row.y = targetY;
                }
            }
        }
        for (Row row : ordered) {
            // A row that began leaving before being placed has no y; it needs one before sorting
            // and drawing.
            if (Float.isNaN(row.y)) {
                row.y = anchor; // leaving row with no slot baseline left
            }
        }
        // Active rows bottom (highest y) first, leaving rows last so they draw on top.
        ordered.sort((a, b) -> {
            if (a.leaving != b.leaving) {
                return a.leaving ? 1 : -1;
            }
            return Float.compare(b.y, a.y);
        });

        for (Row row : ordered) {
            float alpha = 1F;
            float slide = 0F;
            if (row.leaving) {
                float progress = class_3532.method_15363((now - row.leaveStartMs) / (LEAVE_TIME * 1000F), 0F, 1F);
                alpha = 1F - progress;
                slide = LEAVE_SLIDE * easeOut(progress); // drift to the right
            } else if (row.enterStartMs > 0L) {
                float progress = class_3532.method_15363((now - row.enterStartMs) / (ENTER_TIME * 1000F), 0F, 1F);
                alpha = progress;
                // Negative slide starts the row 16 px left and eases it to 0.
                slide = -ENTER_SLIDE * (1F - easeOut(progress));
                if (progress >= 1F) {
                    row.enterStartMs = 0L;
                }
            }
            drawRow(context, client, row, width, alpha, slide, now);
        }
    }

    private static void drawRow(class_332 context, class_310 client, Row row,
                                int width, float alpha, float slide, long now) {
        SyncShootingHudPayload.Shooter shooter = row.data;
        // The extras block is kept while extras are enabled even at zero ammo, so row widths stay
        // uniform.
        boolean showExtra = shooter.extraAmmo() > 0 || TimerHudState.isExtraAmmoEnabled();
        int extra = showExtra ? EXTRA_W + GAP_AFTER_EXTRA : 0;
        // A negative miss count is treated as none.
        int misses = Math.max(0, shooter.misses());
        int bgX = extra; // background shifted right to make room for the extras block.
        int totalW = extra + BG_W + GAP_BEFORE_NUMBER + NUMBER_W;
        // Rows are right-aligned: total native width is scaled down and then offset by the
        // leave/enter slide.
        float x = width - MARGIN_RIGHT - totalW * SCALE + slide;

        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        pose.translate(x, row.y);
        pose.scale(SCALE, SCALE);

        int targetX = bgX + TARGET_X;
        int numberX = bgX + BG_W + GAP_BEFORE_NUMBER;

        // The whole row fades with the rest of the HUD (tint carries the fade in the alpha channel).
        int white = tint(0xFFFFFF, alpha);

        // Row background -- no drop shadow on HUD elements.
        drawNative(context, BACKGROUND, bgX, 0, BG_W, BG_H, white);
        // Targets background sits inside the background; drawn before the icons so the targets render on top.
        drawNative(context, TARGETS_BACKGROUND, targetX, TARGET_Y, TARGET_W, TARGET_H, white);

        // Extras background when this shooter has extra ammo or extras are enabled.
        if (showExtra) {
            drawNative(context, EXTRA_BACKGROUND, 0, 0, EXTRA_W, EXTRA_H, white);
            drawExtraBars(context, shooter.extraAmmo(), white);
        }
        // Flag background at the left edge of the background.
        drawNative(context, FLAG_BACKGROUND, bgX, 0, FLAG_W, FLAG_H, white);

        // Drawn after the flag background so the flag covers it.
        drawFlag(context, CountryFlag.orUn(shooter.country()), bgX, white);

        // carpet_number.png right of the background.
        drawNative(context, CARPET_NUMBER, numberX, 0, NUMBER_W, NUMBER_H, white);
        // Name text after the flag, clipped before the miss dots and target plate.
        drawName(context, client, shooter.name(), bgX + FLAG_W + NAME_PADDING, targetX, misses, alpha);
        // Bib number, dark blue, centred on the number plate.
        drawNumber(context, client, Integer.toString(shooter.carpet()), numberX, tint(NUMBER_COLOR, alpha));

        // Five target slots, open or closed per the mask.
        for (int slot = 0; slot < 5; slot++) {
            // Bit n of the mask set means target n is closed; bits above 4 are ignored.
            boolean closed = (shooter.closedMask() & (1 << slot)) != 0;
            int iconX = targetX + ICON_START + slot * ICON_SLOT;
            if (closed) {
                // Targets are centred in their slot.
                int closedX = iconX + (ICON_SLOT - ICON_CLOSED) / 2;
                int closedY = (BG_H - ICON_CLOSED) / 2;
                drawNative(context, TARGET_CLOSED, closedX, closedY, ICON_CLOSED, ICON_CLOSED, white);
            } else {
                int openX = iconX + (ICON_SLOT - ICON_OPEN) / 2;
                int iconY = (BG_H - ICON_OPEN) / 2;
                drawNative(context, TARGET_OPEN, openX, iconY, ICON_OPEN, ICON_OPEN, white);
            }
        }
        // 13x13 miss dots left of the target plate, a new column every five misses.
        for (int miss = 0; miss < misses; miss++) {
            int column = miss / MISS_DOT_PER_COLUMN;
            // Columns grow leftward from the plate: column 0 ends 8 px left of it, each further
            // column 15 px more to the left.
            int missX = targetX - MISS_DOT_RIGHT - MISS_DOT - column * MISS_DOT_STEP;
            int missY = MISS_DOT_TOP + (miss % MISS_DOT_PER_COLUMN) * MISS_DOT_STEP;
            drawNative(context, MISSES_POINT, missX, missY, MISS_DOT, MISS_DOT, white);
        }
        // Brief fading flash over the target plate after a new miss is counted.
        long ago = now - row.missFlashStartMs;
        // Zero means no flash was ever started.
        if (row.missFlashStartMs > 0L && ago < MISS_FLASH_MS) {
            float pulse = 1F - ago / MISS_FLASH_MS;
            int flash = tint(0xFFFFFF, alpha * MISS_ALPHA * pulse);
            drawNative(context, MISS, targetX, TARGET_Y, TARGET_W, TARGET_H, flash);
        }
        pose.popMatrix();
    }

    /** Draws the country flag over the flag background, scaled from its 200x133 texture. */
    private static void drawFlag(class_332 context, CountryFlag flag, int bgX, int tint) {
        // The 200x133 texture is sampled region by region into a 140x107 box, so the whole flag is
        // scaled to fit.
        context.method_25293(class_10799.field_56883, flag.texture(), bgX, 0,
                0F, 0F, FLAG_W, FLAG_H, 200, 133, 200, 133, tint);
    }

    /** Draws up to three extra-ammo bars, bottom-aligned in the extras block. */
    private static void drawExtraBars(class_332 context, int extraAmmo, int tint) {
        // At most three bars fit the block; further ammo isn't shown.
        int filledBars = Math.min(3, extraAmmo);
        if (filledBars <= 0) {
            return;
        }
        int topBar = 19;
        // Filled bars are bottom-aligned: one bar is drawn at 19 + 2*28 = 75.
        int firstBar = topBar + (3 - filledBars) * EXTRA_BAR_STEP;
        for (int bar = 0; bar < filledBars; bar++) {
            drawNative(context, EXTRA_AMMO, EXTRA_BAR_X, firstBar + bar * EXTRA_BAR_STEP,
                    EXTRA_BAR_W, EXTRA_BAR_H, tint);
        }
    }

    /** Draws the name left-aligned, clipped with no ellipsis to leave room for the miss dots. */
    private static void drawName(class_332 context, class_310 client, String name,
                                 int nameX, int targetX, int misses, float alpha) {
        // Ceiling division: 6 misses take two columns.
        int missColumns = (misses + MISS_DOT_PER_COLUMN - 1) / MISS_DOT_PER_COLUMN;
        // Reserve covers the dot columns plus their right margin, mirroring the dot placement in
        // drawRow.
        int missReserve = missColumns > 0
                ? MISS_DOT_RIGHT + MISS_DOT + (missColumns - 1) * MISS_DOT_STEP
                : 0;
        int reservedRight = NAME_RIGHT_GAP + missReserve;
        int allowedWidth = targetX - nameX - reservedRight;
        // Clamped so a narrow layout yields an empty name rather than a negative width.
        int usableWidth = Math.max(0, allowedWidth);
        class_2561 styledName = class_2561.method_43470(name).method_10862(HUD_FONT);
        class_5348 clipped = client.field_1772.method_1714(styledName, usableWidth);
        context.method_51430(client.field_1772,
                class_2477.method_10517().method_30934(clipped), nameX, NAME_Y, tint(NAME_COLOR, alpha), false);
    }

    /** Draws the bib number centred on its plate, with no drop shadow. */
    private static void drawNumber(class_332 context, class_310 client, String number,
                                   int plateX, int color) {
        class_2561 styledNumber = class_2561.method_43470(number).method_10862(NUMBER_FONT);
        // Centring uses integer division, so an odd leftover width rounds the text left by half a
        // pixel.
        int startX = plateX + (NUMBER_W - client.field_1772.method_27525(styledNumber)) / 2;
        context.method_51439(client.field_1772, styledNumber, startX, NUMBER_Y, color, false);
    }

    /** Draws a full native-resolution texture at its background-pixel position. */
    private static void drawNative(class_332 context, class_2960 texture,
                                   int x, int y, int width, int height, int tint) {
        draw(context, texture, x, y, width, height, width, height, width, height, tint);
    }

    private static void draw(class_332 context, class_2960 texture, int x, int y,
                             int drawW, int drawH, int regionW, int regionH,
                             int textureW, int textureH, int tint) {
        context.method_25293(class_10799.field_56883, texture, x, y,
                0F, 0F, drawW, drawH, regionW, regionH, textureW, textureH, tint);
    }

    /** Sets an RGB color's alpha channel from a 0..1 fade factor and returns 0xAARRGGBB. */
    private static int tint(int rgb, float fade) {
        // Rounded and clamped to 0..255; 0.5 gives 128.
        int alpha = class_3532.method_15340((int) (fade * 255F + 0.5F), 0, 255);
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /** Cubic ease-out: fast start, gentle settle. */
    private static float easeOut(float t) {
        float inverse = 1F - t;
        // Maps 0..1 to 0..1 with a fast start; 0.5 gives 0.875.
        return 1F - inverse * inverse * inverse;
    }

    private static class_2960 tex(String path) {
        return class_2960.method_60655("biathlonity", "textures/gui/hud/shooting/" + path + ".png");
    }

    /** One shooter row's render state: the data plus enter/leave animation timestamps. */
    @Environment(EnvType.CLIENT)
    private static final class Row {
        SyncShootingHudPayload.Shooter data;
        int order;
        /** Animated gui-pixel y; NaN until placed for the first time. */
        float y = Float.NaN;
        boolean leaving;
        long leaveStartMs;
        long enterStartMs;
        long missFlashStartMs;
        int lastMisses;

        Row(SyncShootingHudPayload.Shooter data) {
            this.data = data;
            this.lastMisses = data.misses();
        }
    }
}
