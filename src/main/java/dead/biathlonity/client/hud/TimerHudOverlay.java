package dead.biathlonity.client.hud;

import dead.biathlonity.client.state.RelayHudState;
import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.timing.TimingFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Single race cluster — the logo plate, and next to it text rows over a shared
 * background ({@code place_time_lap_background.png} tiled once per row):
 * <ul>
 *   <li>{@code hud.biathlonity.place} = player place, or {@code -},</li>
 *   <li>{@code hud.biathlonity.time} = countdown, own time or session stopwatch,</li>
 *   <li>{@code hud.biathlonity.lap} = current lap, or {@code -},</li>
 *   <li>a relay row while a relay is active or in relay mode.</li>
 * </ul>
 * Row text is drawn at 72% scale in {@code gothampro_race}, left-aligned and clipped to the bar.
 */
@Environment(EnvType.CLIENT)
public final class TimerHudOverlay implements HudRenderCallback {
    private static final class_2960 LOGO = class_2960.method_60655("biathlonity",
            "textures/gui/hud/race_state/mbzd15.png");
    private static final class_2960 BAR_BACKGROUND = class_2960.method_60655("biathlonity", "textures/gui/hud/race_state/place_time_lap_background.png");
    private static final int LOGO_TEX_W = 489;
    private static final int LOGO_TEX_H = 473;
    private static final int BAR_TEX_W = 718;
    private static final int BAR_TEX_H = 137;
    /** The logo is drawn from a 412 px high band of its PNG starting at row 31. */
    private static final int LOGO_TRIM_V = 31;
    /**
     * Height of the logo band taken from the PNG; rows 31..442 of its 473 px.
     */
    private static final int LOGO_TRIM_H = 412;
    private static final int PLATE_HEIGHT = 60;
    private static final int TEXT_PADDING = 10;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    // Row text scale.
    private static final float TEXT_SCALE = 0.72F;
    private static final int MARGIN_X = 4;
    private static final int MARGIN_Y = 4;
    /**
     * The bar is tucked under the logo by 1 px plus a tenth of the logo width, so the joint shows
     * no gap.
     */
    private static final int ATTACH_OVERLAP = 1;
    /** Row text font. */
    private static final class_2583 ROW_FONT =
            class_2583.field_24360.method_27704(new class_11719.class_11721(class_2960.method_60655("biathlonity", "gothampro_race")));

    private TimerHudOverlay() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(new TimerHudOverlay());
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        if (!TimerHudState.isVisible()) {
            return;
        }

        // A fourth "stage · team · status" row is added while a relay is active or in relay mode.
        boolean relayRow = RelayHudState.isActive() || TimerHudState.isRelayMode();
        int rowCount = relayRow ? 4 : 3;

        // Integer division: with four rows each row is 15 px, with three 20 px.
        int rowH = PLATE_HEIGHT / rowCount;
        // Bar width follows the texture aspect at a third of the plate height, whatever the row count.
        int barWidth = Math.round(BAR_TEX_W * (PLATE_HEIGHT / 3F) / BAR_TEX_H);
        // Logo width keeps the trimmed band's aspect: 60 * 489 / 412 ≈ 71.
        int logoWidth = Math.round(PLATE_HEIGHT * LOGO_TEX_W / (float) LOGO_TRIM_H);
        int barX = MARGIN_X + logoWidth - (ATTACH_OVERLAP + logoWidth / 10);
        int barY = MARGIN_Y;

        // Centres the logo on the rows if rowH * rowCount falls short of the plate height after
        // rounding.
        int logoY = MARGIN_Y + (rowH * rowCount - PLATE_HEIGHT) / 2;
        for (int row = 0; row < rowCount; row++) {
            context.method_25302(class_10799.field_56883, BAR_BACKGROUND, barX, barY + row * rowH, 0f, 0f, barWidth, rowH, BAR_TEX_W, BAR_TEX_H, BAR_TEX_W, BAR_TEX_H);
        }
        context.method_25302(class_10799.field_56883, LOGO, MARGIN_X, logoY, 0f, LOGO_TRIM_V, logoWidth, PLATE_HEIGHT, LOGO_TEX_W, LOGO_TRIM_H, LOGO_TEX_W, LOGO_TEX_H);

        drawRowText(context, client, class_2561.method_43469("hud.biathlonity.place", placeText()), barX, barY, rowH, barWidth);
        drawRowText(context, client, class_2561.method_43469("hud.biathlonity.time", timeText()), barX, barY + rowH, rowH, barWidth);
        drawRowText(context, client, class_2561.method_43469("hud.biathlonity.lap", lapText()), barX, barY + rowH * 2, rowH, barWidth);
        if (relayRow) {
            drawRowText(context, client, relayText(), barX, barY + rowH * 3, rowH, barWidth);
        }
    }

    /**
     * What the Time row shows: a running countdown ({@link TimerHudState#countdownMillis()}) first,
     * then the player's own time. While the player has no time yet and ammo is not locked, the
     * session stopwatch is shown instead.
     */
    private static String timeText() {
        long countdown = TimerHudState.countdownMillis();
        if (countdown > 0L) {
            return TimingFormat.formatTime(countdown);
        }
        long ownTimeMs = TimerHudState.millis();
        // Stopwatch only applies before the player's own time exists and while ammo is unlocked;
        // once locked, even a zero own time is shown.
        if (!TimerHudState.isAmmoLocked() && ownTimeMs <= 0L) {
            return TimingFormat.formatTime(TimerHudState.sessionMillis());
        }
        return TimingFormat.formatTime(ownTimeMs);
    }

    /** {@code hud.biathlonity.place} value: the placement, or {@code -} when there is none. */
    private static String placeText() {
        int place = TimerHudState.place();
        return place > 0 ? Integer.toString(place) : "-";
    }

    /** {@code hud.biathlonity.lap} value: the current lap, or {@code -} when there is none. */
    private static String lapText() {
        int lap = TimerHudState.lap();
        return lap > 0 ? Integer.toString(lap) : "-";
    }

    /**
     * The relay fourth row: while a relay is active it is the stage (leg of leg count), the team
     * name if any and the current handover status, joined by the row separator. In relay mode
     * without an active relay it shows the practice label, otherwise it is empty.
     */
    private static class_2561 relayText() {
        if (!RelayHudState.isActive()) {
            return TimerHudState.isRelayMode()
                    ? class_2561.method_43471("hud.biathlonity.relay.practice")
                    : class_2561.method_43473();
        }
        class_2561 row = class_2561.method_43469("hud.biathlonity.relay.stage", RelayHudState.leg(), RelayHudState.legCount());
        String team = RelayHudState.teamName();
        if (!team.isEmpty()) {
            row = row.method_27661().method_10852(class_2561.method_43470(" \u00b7 " + team));
        }
        class_2561 status = relayStatus();
        // An empty status adds no trailing separator.
        if (!status.getString().isEmpty()) {
            row = row.method_27661().method_10852(class_2561.method_43470(" \u00b7 ")).method_10852(status);
        }
        return row;
    }

    /** The next handover action on this runner's leg, empty when there is nothing to signal. */
    private static class_2561 relayStatus() {
        if (RelayHudState.isTouchReady()) {
            return class_2561.method_43471("hud.biathlonity.relay.status.touch");
        }
        if (RelayHudState.isHandoverOpen()) {
            return class_2561.method_43471("hud.biathlonity.relay.status.handover");
        }
        if (RelayHudState.isWaiting()) {
            return class_2561.method_43471("hud.biathlonity.relay.status.waiting");
        }
        return class_2561.method_43473();
    }

    /** One 72% row, left-aligned, vertically centred and clipped to the bar width. */
    private static void drawRowText(class_332 context, class_310 client, class_2561 text,
                                    int barX, int barY, int rowH, int barWidth) {
        int lineH = Math.round(client.field_1772.field_2000 * TEXT_SCALE);
        int left = barX + TEXT_PADDING;
        int y = barY + (rowH - lineH) / 2;
        // Available width is measured in unscaled font units, so the padded bar width is divided
        // by the scale: (105 - 20) / 0.72 = 118.
        int maxScaledWidth = Math.max(0, (int) ((barWidth - TEXT_PADDING * 2) / TEXT_SCALE));
        // The plain string is clipped in ROW_FONT, the font it is drawn in, so any styling in the
        // translated text is lost.
        String clipped = client.field_1772.method_1714(
                class_2561.method_43470(text.getString()).method_10862(ROW_FONT), maxScaledWidth).getString();
        context.method_51448().pushMatrix();
        context.method_51448().translate(left, y);
        context.method_51448().scale(TEXT_SCALE, TEXT_SCALE);
        context.method_27535(client.field_1772, class_2561.method_43470(clipped).method_10862(ROW_FONT), 0, 0, TEXT_COLOR);
        context.method_51448().popMatrix();
    }
}
