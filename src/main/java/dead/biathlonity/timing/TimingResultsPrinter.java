/*
 * Sends a player's recorded timer runs to a command source as translated chat lines. results gets
 * the runs from ManualTimer.findRuns, reports an empty result through method_9213, and otherwise
 * prints one header and then each run through printRun. For every lap, printRun prints the lap
 * number, its splits, its penalty groups and, for laps with a recorded shot, the misses; extra
 * ammo is added in relay mode. stateLabel works on its own and gives a one-word state for a
 * participant.
 */
package dead.biathlonity.timing;

import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;

import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Prints timer results in a uniform form: laps, splits, penalties, misses. */
public final class TimingResultsPrinter {

	/** Section header: yellow. */
	private static final class_124 HEADER_COLOR = class_124.field_1065;
	/** Lap header: yellow. */
	private static final class_124 ROUND_COLOR = class_124.field_1065;
	private static final class_124 PLAYER_COLOR = class_124.field_1075;

	private TimingResultsPrinter() {
	}

	/**
	 * Prints the timed runs found for the given player name.
	 */
	public static void results(class_2168 source, String playerName) {
		List<ManualTimingParticipant> runs = ManualTimer.findRuns(playerName);
		if (runs.isEmpty()) {
			// When no runs are found, only this message is sent and no header is printed.
			source.method_9213(class_2561.method_43471("message.biathlonity.timer.empty"));
			return;
		}

		// Every message is passed as a supplier to method_9226 with false as its second argument.
		source.method_9226(() -> class_2561.method_43471(
				"message.biathlonity.timer.results_header").method_27692(HEADER_COLOR), false);
		for (ManualTimingParticipant participant : runs) {
			printRun(source, participant);
		}
	}

	/** One timed run with per-lap details. */
	private static void printRun(class_2168 source, ManualTimingParticipant participant) {
		source.method_9226(() -> playerLabel(participant).method_27692(PLAYER_COLOR), false);
		List<ManualTimingParticipant.Lap> laps = participant.getLaps();
		for (int i = 0; i < laps.size(); i++) {
			ManualTimingParticipant.Lap lap = laps.get(i);
			// The lap number is copied into a local variable because the lambda below cannot
			// capture the changing loop index.
			int lapNumber = i + 1;
			source.method_9226(() -> class_2561.method_43469(
					"message.biathlonity.timer.results_round", lapNumber)
					.method_27692(ROUND_COLOR), false);
			// Splits are printed in CheckpointMode declaration order, since the map is an EnumMap.
			for (Map.Entry<CheckpointMode, Long> split : lap.getSplits().entrySet()) {
				source.method_9226(() -> class_2561.method_43469(
						"message.biathlonity.timer.results_split",
						TimingFormat.displayName(split.getKey()),
						TimingFormat.formatTime(split.getValue())), false);
			}
			// Each group gives one line with its lap count; a streak still open at print time is
			// listed as a group too.
			for (int lapsInGroup : lap.getPenaltyGroups()) {
				source.method_9226(() -> class_2561.method_43469(
						"message.biathlonity.timer.results_penalty", lapsInGroup), false);
			}
			// No shots means no shooting details. Extra ammo is printed in relay mode only.
			if (lap.hasShot()) {
				source.method_9226(() -> class_2561.method_43469(
						"message.biathlonity.timer.results_misses", lap.getMisses()), false);
				// The race mode is read when the results are printed, not when the run was
				// recorded, so changing the config changes what earlier runs show.
				if (BiathlonConfig.getRaceMode() == RaceMode.RELAY) {
					source.method_9226(() -> class_2561.method_43469(
							"message.biathlonity.timer.results_extra_ammo", lap.getExtraAmmo()), false);
				}
			}
		}
	}

	private static class_5250 playerLabel(ManualTimingParticipant participant) {
		return class_2561.method_43469("message.biathlonity.timer.results_line",
				participant.getName());
	}

	public static class_2561 stateLabel(ManualTimingParticipant participant) {
		// Finished is checked before running, and a participant that has not started falls through
		// to waiting.
		if (participant.isFinished()) {
			return class_2561.method_43471("message.biathlonity.timer.state_finished");
		}
		if (participant.isRunning()) {
			return class_2561.method_43471("message.biathlonity.timer.state_running");
		}
		return class_2561.method_43471("message.biathlonity.timer.state_waiting");
	}
}
