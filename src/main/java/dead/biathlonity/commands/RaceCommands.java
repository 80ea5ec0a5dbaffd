/*
 * Builds the Brigadier command trees for /biathlon and /dnf and passes most executed commands to
 * static handlers in SiteRaceCommands, SiteRaceController, TimingResultsPrinter or
 * PracticeCommands, so the class holds no state of its own. register adds both roots to the
 * dispatcher. buildRoot layers the predicates from CommandPermissions: the root needs the view
 * check, and the staff and observe branches add their own checks on top, because Brigadier tests
 * each node's requirement along the parsed path.
 */
package dead.biathlonity.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dead.biathlonity.site.SiteRaceCommands;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.timing.TimingResultsPrinter;

import java.util.function.Predicate;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;

/**
 * The {@code /biathlon} command tree (race timing and status commands) plus
 * the top-level {@code /dnf} command. Practice subcommands come from
 * {@link PracticeCommands}. Messages use translation keys under
 * {@code message.biathlonity.race}.
 */
public final class RaceCommands {

    private RaceCommands() {
    }

    /**
     * Registers two separate roots. The standalone /dnf has its own dnf permission and marks the
     * caller through SiteRaceController.selfDnf, while /biathlon dnf marks chosen players and
     * needs the manage permission.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(buildRoot());
        dispatcher.register(class_2170.method_9247("dnf")
                .requires(CommandPermissions.dnf())
                .executes(ctx -> SiteRaceController.selfDnf(ctx.getSource())));
    }

    /**
     * The manage predicate is fetched once and reused on every staff-only branch, including the
     * three status branches built by statusPlayers.
     */
    private static LiteralArgumentBuilder<class_2168> buildRoot() {
        Predicate<class_2168> manage = CommandPermissions.manage();

        // Bare /biathlon prints the short status. live defaults to 10 entries and accepts only 1
        // to 50, and the argument parser rejects other counts before any handler runs. start takes
        // an optional 0 to 60 second argument, and bind without a code passes null to bindRace.
        return class_2170.method_9247("biathlon")
                .requires(CommandPermissions.view())
                .executes(ctx -> SiteRaceCommands.shortStatus(ctx.getSource()))
                .then(class_2170.method_9247("help")
                        .executes(ctx -> {
                            // Sends the help translation key back to the source with false passed
                            // to method_9226, then reports 1 as the command result.
                            ctx.getSource().method_9226(() -> class_2561.method_43471("message.biathlonity.race.help"), false);
                            return 1;
                        }))
                .then(class_2170.method_9247("roster")
                        .executes(ctx -> SiteRaceCommands.roster(ctx.getSource())))
                .then(class_2170.method_9247("status")
                        .executes(ctx -> SiteRaceCommands.status(ctx.getSource())))
                .then(class_2170.method_9247("live")
                        .executes(ctx -> SiteRaceCommands.live(ctx.getSource(), 10))
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> SiteRaceCommands.live(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))))
                .then(class_2170.method_9247("results")
                        .executes(ctx -> {
                            // Without a player, results only prints the usage key; the per-player
                            // output comes from the child argument.
                            ctx.getSource().method_9226(() -> class_2561.method_43471("message.biathlonity.race.results.usage"), false);
                            return 1;
                        })
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Offers each name returned by ManualTimer.recordedNames() as
                                    // a completion. The argument is a single word(), so a name
                                    // containing spaces cannot be entered, but names outside the
                                    // list can still be typed.
                                    for (String name : ManualTimer.recordedNames()) {
                                        builder.suggest(name);
                                    }

                                    // The names are collected synchronously, so buildFuture
                                    // completes immediately with them.
                                    return builder.buildFuture();
                                })
                                .executes(RaceCommands::resultsPlayer)))
                .then(class_2170.method_9247("bind")
                        .requires(manage)
                        .executes(ctx -> SiteRaceController.bindRace(null, ctx.getSource()))
                        .then(class_2170.method_9244("code", StringArgumentType.word())
                                .executes(ctx -> SiteRaceController.bindRace(StringArgumentType.getString(ctx, "code"), ctx.getSource()))))
                .then(class_2170.method_9247("sync")
                        .requires(manage)
                        .executes(ctx -> SiteRaceController.sync(ctx.getSource())))
                .then(class_2170.method_9247("start")
                        .requires(manage)
                        .executes(ctx -> SiteRaceController.start(ctx.getSource()))
                        .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(0, 60))
                                .executes(ctx -> SiteRaceController.start(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seconds")))))
                .then(class_2170.method_9247("stop")
                        .requires(manage)
                        .executes(ctx -> SiteRaceController.stop(ctx.getSource())))
                .then(class_2170.method_9247("reset")
                        .requires(manage)
                        .executes(ctx -> SiteRaceController.resetTimer(ctx.getSource())))
                .then(statusPlayers("dnf", manage, "DNF"))
                .then(statusPlayers("dns", manage, "DNS"))
                .then(statusPlayers("dsq", manage, "DSQ"))
                .then(observeBranch())
                .then(PracticeCommands.build());
    }

    /** {@code /biathlon observe ...}: observer status and glow/start toggles. */
    private static LiteralArgumentBuilder<class_2168> observeBranch() {
        // The observe branch carries only the observe predicate, on top of the root's view check.
        // glow and starts have no executes of their own, so they need on or off to run.
        Predicate<class_2168> observe = CommandPermissions.observe();

        return class_2170.method_9247("observe")
                .requires(observe)
                .executes(ctx -> SiteRaceCommands.observeStatus(ctx.getSource()))
                .then(class_2170.method_9247("glow")
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> SiteRaceCommands.observeGlow(ctx.getSource(), true)))
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> SiteRaceCommands.observeGlow(ctx.getSource(), false))))
                .then(class_2170.method_9247("starts")
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> SiteRaceCommands.observeStarts(ctx.getSource(), true)))
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> SiteRaceCommands.observeStarts(ctx.getSource(), false))));
    }

    /**
     * Builds one staff command such as /biathlon dsq <players>. The name node has no executes, so
     * a players argument is required, and the fixed status string (DNF, DNS or DSQ) is passed with
     * the class_2186.method_9312 result to participantStatus.
     */
    private static LiteralArgumentBuilder<class_2168> statusPlayers(String name, Predicate<class_2168> manage,
                                                                    String status) {
        return class_2170.method_9247(name)
                .requires(manage)
                .then(class_2170.method_9244("players", class_2186.method_9308())
                        .executes(ctx -> SiteRaceController.participantStatus(ctx.getSource(),
                                class_2186.method_9312(ctx, "players"), status)));
    }

    private static int resultsPlayer(CommandContext<class_2168> ctx) {
        // Reports 1 whatever the printer found, so the command result does not show whether the
        // name had any results.
        TimingResultsPrinter.results(ctx.getSource(), StringArgumentType.getString(ctx, "player"));
        return 1;
    }
}
