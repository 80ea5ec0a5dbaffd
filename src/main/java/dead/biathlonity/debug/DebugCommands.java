/*
 * Registers the bdebug command tree, which inspects and changes wind, sway, relay handover and
 * highlight settings and manages the debug password. Each branch is gated by a predicate from
 * node, which the console always passes. Most state-changing handlers call
 * DebugAuth.requireUnlocked before doing anything. They then either warn about or refuse a running
 * race, update the in-memory state and BiathlonConfig, broadcast through BiathlonSync where the
 * handler calls it, log the actor, and reply with a translatable message. Handlers return 1 when
 * they act and 0 when they reject input, and setting or clearing the password is refused for any
 * source other than the console.
 */
package dead.biathlonity.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.WindMode;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.relay.RelayHandoverMode;
import dead.biathlonity.server.SwayState;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.timing.TimingFormat;
import dead.biathlonity.wind.WindManager;

import java.util.Arrays;
import java.util.Locale;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.minecraft.class_12094;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class DebugCommands {
    /**
     * Root permission node; each subcommand adds its own node on top, so a non-console source
     * needs both the root node and the branch node to reach a subcommand.
     */
    private static final String NODE = "biathlonity.command.bdebug";
    private static final String NODE_WIND = "biathlonity.command.bdebug.wind";
    private static final String NODE_SWAY = "biathlonity.command.bdebug.sway";
    private static final String NODE_RELAY = "biathlonity.command.bdebug.relay";
    private static final String NODE_INFO = "biathlonity.command.bdebug.info";
    private static final String NODE_PASSWORD = "biathlonity.command.bdebug.password";
    /**
     * Shared by both unlock and lock, so a source that may unlock can also lock again.
     */
    private static final String NODE_UNLOCK = "biathlonity.command.bdebug.unlock";

    private DebugCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Brigadier checks each node's requires on the path, so for example "bdebug wind 12.5"
        // needs NODE and NODE_WIND. Under wind, the literals reset, auto and mode sit beside a
        // bare double argument, so a number typed right after wind sets the value directly. The
        // password branch uses class_12094.field_63200 as its fallback while every other branch
        // uses field_63198.
        dispatcher.register(class_2170.method_9247("bdebug")
                .requires(node(NODE, class_12094.field_63198))
                .executes(DebugCommands::help)
                .then(class_2170.method_9247("help")
                        .executes(DebugCommands::help))
                .then(class_2170.method_9247("wind")
                        .requires(node(NODE_WIND, class_12094.field_63198))
                        .executes(DebugCommands::windInfo)
                        .then(class_2170.method_9247("reset")
                                .executes(DebugCommands::resetWind))
                        .then(class_2170.method_9247("auto")
                                .then(class_2170.method_9247("on")
                                        .executes(ctx -> setAuto(ctx, true)))
                                .then(class_2170.method_9247("off")
                                        .executes(ctx -> setAuto(ctx, false))))
                        .then(class_2170.method_9247("mode")
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                        .suggests((ctx, builder) -> class_2172.method_9264(
                                                Arrays.stream(WindMode.values())
                                                        .map(WindMode::asString),
                                                builder))
                                        .executes(DebugCommands::setMode)))
                        .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                .executes(DebugCommands::setWind)))
                .then(class_2170.method_9247("sway")
                        .requires(node(NODE_SWAY, class_12094.field_63198))
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> setSway(ctx, true)))
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> setSway(ctx, false))))
                .then(class_2170.method_9247("relay")
                        .requires(node(NODE_RELAY, class_12094.field_63198))
                        .then(class_2170.method_9247("handover")
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                        .suggests((ctx, builder) -> class_2172.method_9264(
                                                Arrays.stream(RelayHandoverMode.values())
                                                        .map(RelayHandoverMode::asString),
                                                builder))
                                        .executes(DebugCommands::setRelayHandover)))
                        .then(class_2170.method_9247("highlight")
                                .then(class_2170.method_9244("checkpoint", StringArgumentType.word())
                                        .suggests((ctx, builder) -> class_2172.method_9264(
                                                Arrays.stream(CheckpointMode.values())
                                                        .filter(CheckpointMode::isHighlightTrigger)
                                                        .map(CheckpointMode::method_15434),
                                                builder))
                                        .executes(DebugCommands::setRelayHighlight))))
                .then(class_2170.method_9247("info")
                        .requires(node(NODE_INFO, class_12094.field_63198))
                        .executes(DebugCommands::info))
                .then(class_2170.method_9247("unlock")
                        .requires(node(NODE_UNLOCK, class_12094.field_63198))
                        .then(class_2170.method_9244("password", StringArgumentType.greedyString())
                                .executes(DebugCommands::unlock)))
                .then(class_2170.method_9247("lock")
                        .requires(node(NODE_UNLOCK, class_12094.field_63198))
                        .executes(DebugCommands::lock))
                .then(class_2170.method_9247("password")
                        .requires(node(NODE_PASSWORD, class_12094.field_63200))
                        .executes(DebugCommands::passwordStatus)
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("password", StringArgumentType.greedyString())
                                        .executes(DebugCommands::setPassword)))
                        .then(class_2170.method_9247("clear")
                                .executes(DebugCommands::clearPassword))));
    }

    // The console always passes; everyone else needs the permission node or the fallback level.
    private static java.util.function.Predicate<class_2168> node(String name, class_12094 fallback) {
        // The Permissions predicate is built once per node at registration, and the returned
        // lambda reuses it on every check.
        java.util.function.Predicate<class_2168> check = Permissions.require(name, fallback);
        return source -> DebugAuth.isConsole(source) || check.test(source);
    }

    private static int help(CommandContext<class_2168> ctx) {
        // The range is printed through formatLimit from the same WIND_MAX constant setWind checks
        // against. If WIND_MAX is 100.0, the help shows "-100" and "100".
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.help", formatLimit(-BiathlonBalance.WIND_MAX), formatLimit(BiathlonBalance.WIND_MAX)), false);
        return 1;
    }

    private static int windInfo(CommandContext<class_2168> ctx) {
        // Read-only, so it needs no unlock.
        ctx.getSource().method_9226(WindManager::infoText, false);
        return 1;
    }

    private static int setWind(CommandContext<class_2168> ctx) {
        // The unlock check runs before the argument is read, so a locked source gets only the lock
        // response, whatever value it typed.
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        double value = DoubleArgumentType.getDouble(ctx, "value");
        // Non-finite input has to be rejected before the range test, because every comparison with
        // NaN is false and NaN would otherwise pass the bounds check.
        if (!Double.isFinite(value)) {
            ctx.getSource().method_9213(class_2561.method_43471("message.biathlonity.debug.wind.invalid"));
            return 0;
        }
        // Bounds are inclusive, so -100 and 100 are accepted and 100.0001 is rejected. The same
        // limits are printed by help through formatLimit.
        if (value < -BiathlonBalance.WIND_MAX || value > BiathlonBalance.WIND_MAX) {
            ctx.getSource().method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.wind.out_of_range", formatLimit(-BiathlonBalance.WIND_MAX), formatLimit(BiathlonBalance.WIND_MAX)));
            return 0;
        }
        // Turns -0.0 into 0.0
        double applied = value == 0.0 ? 0.0 : value;
        // This only warns; unlike the relay handlers, wind changes still go through while a race
        // is running.
        warnRaceInProgress(ctx.getSource());
        // The value is set before saveAndBroadcastWind, which reads WindManager back, so the saved
        // and broadcast state is the new one.
        WindManager.setValue(applied);
        saveAndBroadcastWind(ctx.getSource().method_9211());
        // Locale.ROOT keeps the decimal point fixed in the log. For example, 12.5 is logged as
        // "12.500".
        Biathlonity.LOGGER.info("{} set wind to {} (manual)", ctx.getSource().method_9214(),
                String.format(Locale.ROOT, "%.3f", applied));
        // deviationDegrees is read after setValue, so the reply reports the deviation for the
        // value just applied.
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.wind.set",
                WindManager.formatValue(applied),
                WindManager.sideText(applied),
                String.format(Locale.ROOT, "%.2f", WindManager.deviationDegrees())), true);
        return 1;
    }

    private static int resetWind(CommandContext<class_2168> ctx) {
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        warnRaceInProgress(ctx.getSource());
        // Shares the warn, change, save and broadcast order of setWind; only the change step
        // differs.
        WindManager.reset();
        saveAndBroadcastWind(ctx.getSource().method_9211());
        Biathlonity.LOGGER.info("{} reset wind to auto/0", ctx.getSource().method_9214());
        ctx.getSource().method_9226(() -> class_2561.method_43471(
                "message.biathlonity.debug.wind.reset"), true);
        return 1;
    }

    private static int setAuto(CommandContext<class_2168> ctx, boolean enabled) {
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        warnRaceInProgress(ctx.getSource());
        WindManager.setAuto(enabled);
        saveAndBroadcastWind(ctx.getSource().method_9211());
        Biathlonity.LOGGER.info("{} set wind auto={}", ctx.getSource().method_9214(), enabled);
        // WindManager.value() is read after setAuto, so the reply shows whatever value the manager
        // holds once auto is switched.
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.wind.auto",
                onOff(enabled),
                WindManager.formatValue(WindManager.value()),
                WindManager.sideText(WindManager.value())), true);
        return 1;
    }

    private static int setMode(CommandContext<class_2168> ctx) {
        // The mode name is checked before the unlock check. A locked source typing an unknown name
        // therefore gets the unknown-mode error rather than the lock response.
        String raw = StringArgumentType.getString(ctx, "mode");
        WindMode mode = parseMode(raw);
        if (mode == null) {
            ctx.getSource().method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.wind.mode.unknown", raw));
            return 0;
        }
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        warnRaceInProgress(ctx.getSource());
        WindManager.setMode(mode);
        saveAndBroadcastWind(ctx.getSource().method_9211());
        Biathlonity.LOGGER.info("{} set wind mode={}", ctx.getSource().method_9214(), mode.asString());
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.wind.mode",
                class_2561.method_43471(mode.translationKey())), true);
        return 1;
    }

    private static int setSway(CommandContext<class_2168> ctx, boolean enabled) {
        // Sway state lives in two places, SwayState in memory and BiathlonConfig on disk, and both
        // are updated. Sway then goes out through broadcastDebug rather than the wind broadcast.
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        warnRaceInProgress(ctx.getSource());
        SwayState.setEnabled(enabled);
        BiathlonConfig.setSwayEnabled(enabled);
        BiathlonSync.broadcastDebug(ctx.getSource().method_9211());
        Biathlonity.LOGGER.info("{} set sway={}", ctx.getSource().method_9214(), enabled);
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.sway", onOff(enabled)), true);
        return 1;
    }

    private static int setRelayHandover(CommandContext<class_2168> ctx) {
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        // Unlike the wind handlers, relay settings are refused outright while a race is in
        // progress, not just warned about.
        if (SiteRaceController.inProgress()) {
            ctx.getSource().method_9213(class_2561.method_43471(
                    "message.biathlonity.debug.relay.handover.running"));
            return 0;
        }
        String raw = StringArgumentType.getString(ctx, "mode");
        // byId yields null for an unrecognised name, which the next check turns into an error.
        RelayHandoverMode mode = RelayHandoverMode.byId(raw);
        if (mode == null) {
            ctx.getSource().method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.relay.handover.unknown", raw));
            return 0;
        }
        // Only the config is updated here; no broadcast is sent for the handover mode.
        BiathlonConfig.setRelayHandoverMode(mode);
        Biathlonity.LOGGER.info("{} set relay handover mode={}", ctx.getSource().method_9214(), mode.asString());
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.relay.handover.set",
                class_2561.method_43471(mode.translationKey())), true);
        return 1;
    }

    private static int setRelayHighlight(CommandContext<class_2168> ctx) {
        if (!DebugAuth.requireUnlocked(ctx.getSource())) return 0;
        if (SiteRaceController.inProgress()) {
            ctx.getSource().method_9213(class_2561.method_43471(
                    "message.biathlonity.debug.relay.highlight.running"));
            return 0;
        }
        String raw = StringArgumentType.getString(ctx, "checkpoint");
        CheckpointMode mode = CheckpointMode.byId(raw);
        // A known checkpoint mode that is not a highlight trigger is rejected the same way as an
        // unknown name. This matches the suggestion list, which offers only highlight triggers.
        if (mode == null || !mode.isHighlightTrigger()) {
            ctx.getSource().method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.relay.highlight.unknown", raw));
            return 0;
        }
        BiathlonConfig.setRelayHighlightAfter(mode);
        Biathlonity.LOGGER.info("{} set relay highlight after={}", ctx.getSource().method_9214(), mode.method_15434());
        // The reply uses TimingFormat.displayName, while the log uses the raw method_15434 id.
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.relay.highlight.set", TimingFormat.displayName(mode)), true);
        return 1;
    }

    private static int info(CommandContext<class_2168> ctx) {
        // Read-only summary of three lines: wind, sway, and password state with the caller's
        // access text. No unlock is needed.
        ctx.getSource().method_9226(WindManager::infoText, false);
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.sway.state", onOff(SwayState.isEnabled())), false);
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.password.state", passwordState(),
                DebugAuth.accessText(ctx.getSource())), false);
        return 1;
    }

    private static int unlock(CommandContext<class_2168> ctx) {
        // greedyString takes the rest of the input, so a password may contain spaces. The handler
        // returns 1 whatever the outcome, leaving the reply about success or failure to
        // DebugAuth.unlock.
        DebugAuth.unlock(ctx.getSource(), StringArgumentType.getString(ctx, "password"));
        return 1;
    }

    private static int lock(CommandContext<class_2168> ctx) {
        DebugAuth.lock(ctx.getSource());
        return 1;
    }

    /**
     * Any source that passes the password node may see whether a password is set; only set and
     * clear are limited to the console.
     */
    private static int passwordStatus(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43469(
                "message.biathlonity.debug.password.status", passwordState()), false);
        return 1;
    }

    private static int setPassword(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        // The node predicate lets permitted non-console sources reach this branch, so the handler
        // itself enforces console-only.
        if (!DebugAuth.isConsole(source)) {
            source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.console_only"));
            return 0;
        }
        String raw = StringArgumentType.getString(ctx, "password");
        // The accepted length is 12 to 128 inclusive: 11 characters are too short, 12 and 128
        // pass, and 129 is too long. A string of only whitespace is rejected even when it is long
        // enough.
        if (raw.isBlank() || raw.length() < 12) {
            source.method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.password.too_short", 12));
            return 0;
        }
        if (raw.length() > 128) {
            source.method_9213(class_2561.method_43469(
                    "message.biathlonity.debug.password.too_long", 128));
            return 0;
        }
        // The checking message is sent before DebugAuth.setPassword is called.
        source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.checking"), false);
        DebugAuth.setPassword(source, raw);
        return 1;
    }

    private static int clearPassword(CommandContext<class_2168> ctx) {
        // Same console-only rule as setPassword.
        if (!DebugAuth.isConsole(ctx.getSource())) {
            ctx.getSource().method_9213(class_2561.method_43471("message.biathlonity.debug.password.console_only"));
            return 0;
        }
        DebugAuth.clearPassword(ctx.getSource());
        return 1;
    }

    /**
     * Returns a translatable on/off label, so the wording follows the client's language.
     */
    private static class_2561 onOff(boolean enabled) {
        return class_2561.method_43471(enabled
                ? "message.biathlonity.debug.on" : "message.biathlonity.debug.off");
    }

    /**
     * Reads BiathlonConfig on each call, so the state shown is current at the moment the command
     * runs.
     */
    private static class_2561 passwordState() {
        return class_2561.method_43471(BiathlonConfig.getPassword().isSet()
                ? "message.biathlonity.debug.password.set_state"
                : "message.biathlonity.debug.password.not_set");
    }

    /**
     * Matching ignores case, so "STORMY" and "stormy" resolve the same way. It returns null when
     * nothing matches, which the caller turns into an error message.
     */
    private static WindMode parseMode(String raw) {
        // Walks every WindMode in declaration order and returns the first match.
        for (WindMode mode : WindMode.values()) {
            if (mode.asString().equalsIgnoreCase(raw)) {
                return mode;
            }
        }
        return null;
    }

    private static String formatLimit(double value) {
        // "%.0f" with Locale.ROOT gives a whole number with no locale-specific separators. For
        // example, -100.0 becomes "-100".
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static void warnRaceInProgress(class_2168 source) {
        // Sends a notice only; callers continue with their change afterwards.
        if (SiteRaceController.inProgress()) {
            source.method_9226(() -> class_2561.method_43471(
                    "message.biathlonity.debug.race_warning"), false);
        }
    }

    /**
     * Shared by all four wind handlers, which call it after changing WindManager. It stores the
     * auto flag and the value together, then broadcasts the wind to the server.
     */
    private static void saveAndBroadcastWind(MinecraftServer server) {
        BiathlonConfig.setWindState(WindManager.isAuto(), WindManager.value());
        BiathlonSync.broadcastWind(server);
    }
}
