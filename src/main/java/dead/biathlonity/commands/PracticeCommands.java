/*
 * Registers the /practice command tree for manual practice timing and routes each subcommand to
 * ManualTimer. The whole tree requires the practice permission. Every handler that changes state
 * first calls blockedBySiteRace and returns 0 while a site-driven race is running, while list only
 * reads. Handlers return a count, or 1 on success, and 0 when nothing was done; that value becomes
 * the command's result.
 */
package dead.biathlonity.commands;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.timing.ManualTimingParticipant;
import dead.biathlonity.timing.TimingFormat;
import dead.biathlonity.timing.TimingResultsPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Builder for the {@code /practice} manual timing subcommands. */
public final class PracticeCommands {

	private PracticeCommands() {
	}

	/** Builds the {@code /practice} tree (practice permission). */
	public static LiteralArgumentBuilder<class_2168> build() {
		// Checked once at the root via requires, so every subcommand inherits it.
		Predicate<class_2168> manage = CommandPermissions.practice();
		class_2186 playersType = class_2186.method_9308();
		// Kept in its own variable because its suggestions are wrapped below; the other players
		// arguments keep the default suggestions.
		RequiredArgumentBuilder<class_2168, class_2300> addPlayers = class_2170.method_9244("players", playersType);
		// Only suggest players who are not already being timed.
		addPlayers.suggests((ctx, builder) -> playersType.listSuggestions(ctx, builder).thenApply(suggestions -> {
			List<Suggestion> free = new ArrayList<>();
			for (Suggestion suggestion : suggestions.getList()) {
				if (!ManualTimer.isTimedName(suggestion.getText())) {
					free.add(suggestion);
				}
			}
			// Keeps the original range so the filtered suggestions still replace the same typed
			// token.
			return new Suggestions(suggestions.getRange(), free);
		}));
		// start and stop act on everyone when given no argument, or on the named players. racemode
		// suggests every RaceMode id, but the handler still checks the typed word itself.
		return class_2170.method_9247("practice")
				.requires(manage)
				.then(class_2170.method_9247("add")
						.then(addPlayers.executes(PracticeCommands::add)))
				.then(class_2170.method_9247("remove")
						.then(class_2170.method_9244("players", class_2186.method_9308())
								.executes(PracticeCommands::removePlayers)))
				.then(class_2170.method_9247("list")
						.executes(PracticeCommands::list))
				.then(class_2170.method_9247("start")
						.executes(PracticeCommands::startAll)
						.then(class_2170.method_9244("players", class_2186.method_9308())
								.executes(PracticeCommands::startPlayers)))
				.then(class_2170.method_9247("stop")
						.executes(PracticeCommands::stopAll)
						.then(class_2170.method_9244("players", class_2186.method_9308())
								.executes(PracticeCommands::stopPlayers)))
				.then(class_2170.method_9247("reset")
						.executes(PracticeCommands::reset))
				.then(class_2170.method_9247("racemode")
						.then(class_2170.method_9244("mode", StringArgumentType.word())
								.suggests((ctx, builder) -> class_2172.method_9264(
										Arrays.stream(RaceMode.values()).map(RaceMode::asString), builder))
								.executes(PracticeCommands::raceMode)));
	}

	/** Practice timing is locked while a site-driven race is in progress. */
	private static boolean blockedBySiteRace(class_2168 source) {
		// Sends the locked message itself, so callers only need to return 0.
		if (SiteRaceController.inProgress()) {
			source.method_9213(class_2561.method_43471("message.biathlonity.race.practice_locked"));
			return true;
		}
		return false;
	}

	/** Read-only: who is timed and each one's state. */
	private static int list(CommandContext<class_2168> ctx) {
		class_2168 source = ctx.getSource();
		List<ManualTimingParticipant> participants = ManualTimer.participants();
		// An empty participant list is reported as an error and yields 0.
		if (participants.isEmpty()) {
			source.method_9213(class_2561.method_43471("message.biathlonity.timer.no_participants"));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43471("message.biathlonity.timer.list_header").method_27692(class_124.field_1065), false);
		// One timestamp for the whole listing, so every running time is measured at the same
		// instant.
		long now = System.currentTimeMillis();
		for (ManualTimingParticipant participant : participants) {
			// Players who haven't started yet show a dash instead of a time.
			class_2561 time = participant.hasStarted()
					? class_2561.method_43470(TimingFormat.formatTime(participant.timeMs(now)))
					: class_2561.method_43470("\u2014");
			source.method_9226(() -> class_2561.method_43469("message.biathlonity.timer.list_line",
					new Object[]{participant.getName(), TimingResultsPrinter.stateLabel(participant), time}), false);
		}
		// Returns how many participants were listed.
		return participants.size();
	}

	/** Set the global race mode and rebroadcast the timer state. */
	private static int raceMode(CommandContext<class_2168> ctx) {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		String raw = StringArgumentType.getString(ctx, "mode");
		RaceMode mode = RaceMode.byId(raw);
		// byId gives null for an unknown id, and the raw text is echoed back in the error.
		if (mode == null) {
			ctx.getSource().method_9213(class_2561.method_43469("message.biathlonity.racemode.unknown", new Object[]{raw}));
			return 0;
		}
		BiathlonConfig.setRaceMode(mode);
		// Called after setRaceMode, so the broadcast is sent once the new mode is stored.
		ManualTimer.broadcastState(ctx.getSource().method_9211());
		ctx.getSource().method_9226(() -> class_2561.method_43469(
				"message.biathlonity.racemode.set", new Object[]{mode.asString()}), true);
		return 1;
	}

	private static int add(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		// Resolving the selector may throw CommandSyntaxException, which propagates to the command
		// dispatcher.
		Collection<class_3222> players = class_2186.method_9312(ctx, "players");
		int added = 0;
		for (class_3222 player : players) {
			// Only players that ManualTimer.add accepts are counted, so the reported total can be
			// lower than the number selected.
			if (ManualTimer.add(player)) {
				added++;
			}
		}
		// Copies the tally into an effectively final variable so the message lambda can capture
		// it.
		int count = added;
		ctx.getSource().method_9226(() -> class_2561.method_43469("message.biathlonity.timer.added", new Object[]{count}), true);
		return count;
	}

	private static int removePlayers(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		Collection<class_3222> players = class_2186.method_9312(ctx, "players");
		int removed = 0;
		for (class_3222 player : players) {
			if (ManualTimer.remove(player)) {
				removed++;
			}
		}
		int count = removed;
		ctx.getSource().method_9226(() -> class_2561.method_43469("message.biathlonity.timer.removed_count", new Object[]{count}), true);
		return count;
	}

	private static int startAll(CommandContext<class_2168> ctx) {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		// startAll returning false is reported as having no participants.
		if (!ManualTimer.startAll(ctx.getSource().method_9211())) {
			ctx.getSource().method_9213(class_2561.method_43471("message.biathlonity.timer.no_participants"));
			return 0;
		}
		return 1;
	}

	private static int startPlayers(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		Collection<class_3222> players = class_2186.method_9312(ctx, "players");
		for (class_3222 player : players) {
			ManualTimer.start(player);
		}
		// Returns the number of selected players, not how many actually started, because start's
		// result isn't checked.
		return players.size();
	}

	private static int stopAll(CommandContext<class_2168> ctx) {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		// Unlike startAll, the outcome isn't checked, so this returns 1 whenever the race lock
		// allows it.
		ManualTimer.stopAll(ctx.getSource().method_9211());
		return 1;
	}

	private static int stopPlayers(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		Collection<class_3222> players = class_2186.method_9312(ctx, "players");
		for (class_3222 player : players) {
			ManualTimer.stop(player);
		}
		return players.size();
	}

	private static int reset(CommandContext<class_2168> ctx) {
		if (blockedBySiteRace(ctx.getSource())) {
			return 0;
		}
		// Like stopAll, it always returns 1 once past the race lock.
		ManualTimer.reset(ctx.getSource().method_9211());
		return 1;
	}
}
