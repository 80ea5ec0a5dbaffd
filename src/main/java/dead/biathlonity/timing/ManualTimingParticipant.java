package dead.biathlonity.timing;

import dead.biathlonity.block.CheckpointMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;

/**
 * In-progress timing record for one player.
 */
public final class ManualTimingParticipant {

	public static final int MISSES_MAX = 5;
	public static final int MISSES_MIN = -1;

	private final UUID uuid;
	private final String name;
	/**
	 * -1 marks not started; hasStarted tests for a value of at least 0.
	 */
	private long startMs = -1L;
	private long finishMs = -1L;
	/** Per-lap records, created on demand up to the current lap. */
	private final List<Lap> laps = new ArrayList<>();
	/** Zero-based index of the lap currently being run. */
	private int currentLap;
	/** Checkpoints already touched; consulted when no checkpoint is required. */
	private Set<CheckpointMode> touched = EnumSet.noneOf(CheckpointMode.class);
	/** Checkpoints mapped to the lap on which they were passed. */
	private final Map<CheckpointMode, Integer> passed = new EnumMap<>(CheckpointMode.class);
	/**
	 * These modes are kept passed across laps by hasPassed.
	 */
	private static final Set<CheckpointMode> ONCE_PER_RUN =
			EnumSet.of(CheckpointMode.START, CheckpointMode.FINISH);
	private CheckpointMode lastMode;
	/** When set, the only checkpoint that is accepted. */
	private CheckpointMode requiredCheckpoint;
	/** Misses left in the current lap; mirrored into the current Lap. */
	private int misses = MISSES_MAX;
	/** Position of the last hit target. */
	private class_2338 lastTargetPos;
	/** Index of the last hit target. */
	private int lastTargetIndex = -1;
	/** Relay entry id. Null in non-relay runs. */
	private String relayEntryId;
	/** Relay leg number, 1-based; 0 outside a relay run. */
	private int leg;
	/** The relay leg athlete's UUID on the race site; null in non-relay runs. */
	private UUID relaySiteUuid;

	public ManualTimingParticipant(UUID uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public UUID getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public long getStartMs() {
		return startMs;
	}

	public long getFinishMs() {
		return finishMs;
	}

	public boolean hasStarted() {
		return startMs >= 0L;
	}

	public boolean isRunning() {
		return startMs >= 0L && finishMs < 0L;
	}

	public boolean isFinished() {
		return finishMs >= 0L;
	}

	/** Completed and current laps. */
	public List<Lap> getLaps() {
		return laps;
	}

	/** Moves on to the next lap, with all misses left again. */
	public void addLap() {
		// The index moves and the misses start over; the Lap record is created lazily by the next
		// call that writes to the lap.
		currentLap++;
		misses = MISSES_MAX;
	}

	/** A 1-based number of the lap being run, or 0 before the start. */
	public int getLapNumber() {
		// Before start, 0 is returned even if addLap has advanced the index.
		return hasStarted() ? currentLap + 1 : 0;
	}

	/** Starts the timer and clears any finish time. */
	public void start(long now) {
		startMs = now;
		finishMs = -1L;
	}

	/** Stops the timer. */
	public void finish(long now) {
		finishMs = now;
	}

	/** Elapsed time; measured up to now while the timer runs. */
	public long timeMs(long now) {
		if (startMs < 0L) return 0L;
		// A finished run uses the stored finish time; a running one measures up to the given now.
		return (finishMs >= 0L ? finishMs : now) - startMs;
	}

	/** Records a split time in the current lap. */
	public void addSplit(CheckpointMode mode, long timeMs) {
		currentLap().splits.put(mode, timeMs);
	}

	public Set<CheckpointMode> getTouched() {
		return touched;
	}

	public void setTouched(Set<CheckpointMode> touched) {
		this.touched = touched;
	}

	/**
	 * True if the checkpoint has been passed.
	 * Start and finish count once per run; the remaining once per lap.
	 */
	public boolean hasPassed(CheckpointMode mode) {
		Integer lap = passed.get(mode);
		// Start and finish stay passed for the whole run; other modes count only when recorded on
		// the current lap, so they reset when addLap advances.
		return lap != null && (ONCE_PER_RUN.contains(mode) || lap.intValue() == currentLap);
	}

	/** Marks the checkpoint as passed in the current lap. */
	public void markPassed(CheckpointMode mode) {
		passed.put(mode, currentLap);
	}

	public CheckpointMode getLastMode() {
		return lastMode;
	}

	public void setLastMode(CheckpointMode mode) {
		this.lastMode = mode;
	}

	public CheckpointMode getRequiredCheckpoint() {
		return requiredCheckpoint;
	}

	public void requireCheckpoint(CheckpointMode mode) {
		this.requiredCheckpoint = mode;
	}

	public void clearRequiredCheckpoint() {
		this.requiredCheckpoint = null;
	}

	/**
	 * A required checkpoint is the only one accepted; otherwise any
	 * checkpoint not yet touched is accepted.
	 */
	public boolean acceptsCheckpoint(CheckpointMode mode) {
		// A required checkpoint overrides the touched set, so even an already touched checkpoint
		// is accepted when it is the required one.
		return requiredCheckpoint != null ? requiredCheckpoint == mode : !touched.contains(mode);
	}

	/** Misses left in the current lap, clamped to [MISSES_MIN..MISSES_MAX]. */
	public int getMisses() {
		return misses;
	}

	public void setMisses(int misses) {
		// Clamps before storing, so Lap.misses never leaves [-1..5]; a value of 10 stores 5, and
		// -3 stores -1.
		this.misses = Math.max(MISSES_MIN, Math.min(MISSES_MAX, misses));
		// Also creates lap records up to currentLap, so setting misses is what makes a lap report
		// hasShot.
		currentLap().misses = this.misses;
	}

	/** Counts a hit: one miss fewer, and the target is remembered. */
	public void registerTargetHit(class_2338 pos, int targetIndex) {
		// Each hit spends one of the misses left: from 5, five hits reach 0 and a sixth reaches
		// the floor of -1, below which it stays.
		setMisses(misses - 1);
		lastTargetPos = pos;
		lastTargetIndex = targetIndex;
	}

	/** Counts one extra round used in the current lap. */
	public void countExtraAmmo() {
		currentLap().extraAmmo++;
	}

	/** Extra rounds counted for the lap being shot. Zero for a new lap. */
	public int getCurrentLapExtraAmmo() {
		// Reads without creating a Lap, so a query never adds an empty lap to the results.
		return laps.size() > currentLap ? laps.get(currentLap).extraAmmo : 0;
	}

	/** True once a target has been hit. */
	public boolean hasLastTarget() {
		return lastTargetPos != null;
	}

	/** Tags the racer as running in a relay: entry id, leg and site. */
	public void setRelay(String relayEntryId, int leg, UUID relaySiteUuid) {
		// A blank id is stored as null, so isRelay stays false for whitespace-only ids.
		this.relayEntryId = relayEntryId == null || relayEntryId.isBlank() ? null : relayEntryId;
		// Negative legs are stored as 0.
		this.leg = Math.max(0, leg);
		this.relaySiteUuid = relaySiteUuid;
	}

	public String getRelayEntryId() {
		return relayEntryId;
	}

	public int getLeg() {
		return leg;
	}

	public UUID getRelaySiteUuid() {
		return relaySiteUuid;
	}

	public boolean isRelay() {
		return relayEntryId != null && !relayEntryId.isBlank();
	}

	public class_2338 getLastTargetPos() {
		return lastTargetPos;
	}

	public int getLastTargetIndex() {
		return lastTargetIndex;
	}

	/**
	 * Penalty laps are collected in consecutive groups; a group is closed
	 * through breakPenaltyStreak.
	 */
	public void countPenaltyLap() {
		currentLap().penaltyStreak++;
	}

	/** Closes the current penalty group, if it has any laps. */
	public void breakPenaltyStreak() {
		// No record exists for this lap yet, so there is no streak to close and none is created.
		if (laps.size() <= currentLap) return;

		Lap lap = laps.get(currentLap);
		if (lap.penaltyStreak > 0) {
			// Penalty laps 2 then 1, with a break between, give groups [2, 1].
			lap.penaltyGroups.add(lap.penaltyStreak);
			lap.penaltyStreak = 0;
		}
	}

	private Lap currentLap() {
		// Creates lap records up to the current lap on demand.
		while (laps.size() <= currentLap) laps.add(new Lap());
		return laps.get(currentLap);
	}

	public void reset() {
		startMs = -1L;
		finishMs = -1L;
		laps.clear();
		currentLap = 0;
		// Clears the set in place, so a set passed to setTouched is emptied too.
		touched.clear();
		passed.clear();
		lastMode = null;
		requiredCheckpoint = null;
		misses = MISSES_MAX;
		lastTargetPos = null;
		lastTargetIndex = -1;
		relayEntryId = null;
		leg = 0;
		relaySiteUuid = null;
	}

	/** Per-lap record that retains the shot state for results printing. */
	public static final class Lap {
		private final Map<CheckpointMode, Long> splits = new EnumMap<>(CheckpointMode.class);
		/** Null until misses are set for this lap. */
		private Integer misses;
		private int extraAmmo;
		private final List<Integer> penaltyGroups = new ArrayList<>();
		private int penaltyStreak;

		public Map<CheckpointMode, Long> getSplits() {
			return splits;
		}

		public boolean hasShot() {
			return misses != null;
		}

		public int getMisses() {
			return misses == null ? 0 : misses;
		}

		public int getExtraAmmo() {
			return extraAmmo;
		}

		/** Closed groups plus the open one, if it has any laps. */
		public List<Integer> getPenaltyGroups() {
			List<Integer> groups = new ArrayList<>(penaltyGroups);
			if (penaltyStreak > 0) groups.add(penaltyStreak);
			return groups;
		}
	}
}
