/*
 * Builds a pretty-printed JSON snapshot of participants' runs and writes it to a timestamped file
 * in the FOLDER directory under the path the server returns for class_5218.field_24188. write is
 * the only entry point: it calls playerJson for each participant, and playerJson calls lapJson for
 * each recorded lap. formatInstant turns epoch milliseconds into a zoned timestamp, or null for an
 * unset time. Write failures are logged and never thrown, so callers cannot tell whether the file
 * was saved.
 */
package dead.biathlonity.timing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.CheckpointMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Writes timer result snapshots to world-relative results directory. */
public final class TimerResultLog {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Second-level resolution, so two writes with the same reason in the same second resolve to
	 * the same file, and Files.writeString replaces its contents.
	 */
	private static final DateTimeFormatter FILE_STAMP =
			DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
	private static final String FOLDER = "biathlon_timer_results";

	private TimerResultLog() {
	}

	/** Saves the per-lap results of the given participants as a JSON file. */
	public static void write(MinecraftServer server, List<ManualTimingParticipant> participants,
	                         String reason) {
		// A null server or an empty list writes nothing, not even an empty file.
		if (server == null || participants.isEmpty()) return;

		// One captured time feeds both saved_at and the file name so they match; saved_at_unix_ms
		// comes from a separate clock read.
		LocalDateTime now = LocalDateTime.now();
		JsonObject root = new JsonObject();
		root.addProperty("saved_at", now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		root.addProperty("saved_at_unix_ms", System.currentTimeMillis());
		root.addProperty("reason", reason);

		JsonArray players = new JsonArray();
		for (ManualTimingParticipant participant : participants) {
			players.add(playerJson(participant));
		}
		root.add("participants", players);

		Path dir = server.method_27050(class_5218.field_24188).resolve(FOLDER);
		// The reason is inserted into the name verbatim, e.g. reason "stop" gives
		// yyyy-MM-dd_HH-mm-ss_stop.json.
		Path file = dir.resolve(now.format(FILE_STAMP) + "_" + reason + ".json");
		try {
			// createDirectories also succeeds when the folder already exists, so repeated saves
			// need no check.
			Files.createDirectories(dir);
			Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
			Biathlonity.LOGGER.info("Timer results saved to {}", file);
		} catch (IOException e) {
			Biathlonity.LOGGER.error("Failed to save timer results to {}", file, e);
		}
	}

	private static JsonObject playerJson(ManualTimingParticipant participant) {
		JsonObject json = new JsonObject();
		json.addProperty("uuid", participant.getUuid().toString());
		json.addProperty("name", participant.getName());
		// started_at is null for a participant that never started, because its start time is -1.
		json.addProperty("started_at", formatInstant(participant.getStartMs()));
		if (participant.isFinished()) {
			json.addProperty("finished_at", formatInstant(participant.getFinishMs()));
		}

		// A participant still running is timed up to this moment, and one that never started gets
		// 0.
		long totalMs = participant.timeMs(System.currentTimeMillis());
		json.addProperty("finished", participant.isFinished());
		json.addProperty("total_ms", totalMs);
		json.addProperty("total", TimingFormat.formatTime(totalMs));

		JsonArray laps = new JsonArray();
		List<ManualTimingParticipant.Lap> list = participant.getLaps();
		// Lap numbers are 1-based list positions; a current lap with nothing recorded yet has no
		// Lap record, so it is absent here.
		for (int i = 0; i < list.size(); i++) {
			laps.add(lapJson(i + 1, list.get(i)));
		}
		json.add("laps", laps);
		return json;
	}

	private static JsonObject lapJson(int number, ManualTimingParticipant.Lap lap) {
		JsonObject json = new JsonObject();
		json.addProperty("lap", number);

		JsonArray splits = new JsonArray();
		// The split map is an EnumMap, so splits come out in the order the CheckpointMode
		// constants are declared.
		for (Map.Entry<CheckpointMode, Long> entry : lap.getSplits().entrySet()) {
			JsonObject split = new JsonObject();
			split.addProperty("checkpoint", entry.getKey().method_15434());
			split.addProperty("time_ms", entry.getValue());
			split.addProperty("time", TimingFormat.formatTime(entry.getValue()));
			splits.add(split);
		}
		json.add("splits", splits);

		// Shooting details appear only for a lap with a recorded shot.
		if (lap.hasShot()) {
			json.addProperty("misses", lap.getMisses());
			json.addProperty("extra_ammo", lap.getExtraAmmo());
		}

		JsonArray penalty = new JsonArray();
		// getPenaltyGroups includes the still-open streak, and the array is written even when it
		// is empty.
		for (int group : lap.getPenaltyGroups()) {
			penalty.add(group);
		}
		json.add("penalty_groups", penalty);
		return json;
	}

	private static String formatInstant(long epochMs) {
		// Any negative value counts as unset; other values are shown in the system default zone
		// with its offset.
		if (epochMs < 0L) return null;
		return Instant.ofEpochMilli(epochMs)
				.atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
