/*
 * Builds a relay team from a site entry and pairs its ordered leg runs with a RelayStateMachine
 * keyed by the legs' site UUIDs. The machine's current leg number selects currentRun and nextRun.
 * replayTo fast-forwards the machine to a given leg. The time methods add up leg durations, either
 * from recorded data or live against a supplied clock.
 */
package dead.biathlonity.relay;

import dead.biathlonity.site.SiteRelayEntry;
import dead.biathlonity.site.SiteRelayLeg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class RelayTeam {
    private final String entryId;
    private final String name;
    private final String country;
    private final List<RelayLegRun> legs;
    private final RelayStateMachine machine;

    private RelayTeam(String entryId, String name, String country,
                      List<RelayLegRun> legs, RelayHandoverMode mode) {
        this.entryId = entryId;
        this.name = name;
        this.country = country;
        // The machine receives site UUIDs in sorted leg order, so athlete index 0 is leg 1 and
        // matches legAt(1).
        this.legs = List.copyOf(legs);
        List<UUID> athletes = new ArrayList<>(legs.size());
        for (RelayLegRun leg : legs) {
            athletes.add(leg.siteUuid());
        }
        this.machine = new RelayStateMachine(mode, athletes);
    }

    /** Null, если состав битый: этапы не идут подряд с 1, номер этапа дублируется либо у этапа нет UUID. */
    public static RelayTeam from(SiteRelayEntry entry, RelayHandoverMode mode) {
        if (entry == null || entry.id().isBlank()) return null;
        List<SiteRelayLeg> sorted = new ArrayList<>(entry.legs());
        // Sorting first lets the site send legs in any order.
        sorted.sort(Comparator.comparingInt(SiteRelayLeg::leg));
        List<RelayLegRun> runs = new ArrayList<>(sorted.size());
        Set<Integer> seen = new HashSet<>();
        for (SiteRelayLeg leg : sorted) {
            // seen.add returns false on a repeated leg number, which rejects the whole entry.
            if (leg.uuid() == null || !seen.add(leg.leg())) return null;
            runs.add(new RelayLegRun(leg));
        }
        if (runs.isEmpty()) return null;
        for (int i = 0; i < runs.size(); i++) {
            // After sorting with no duplicates, leg numbers must be exactly 1..n. Legs 1, 2 and 4
            // fail at index 2.
            if (runs.get(i).leg() != i + 1) return null;
        }
        // A null mode is accepted here; the machine then uses DEFAULT.
        return new RelayTeam(entry.id(), entry.name(), entry.country(), runs, mode);
    }

    public String entryId() { return entryId; }
    public String name() { return name; }
    public String country() { return country; }
    public RelayStateMachine machine() { return machine; }
    public int legCount() { return legs.size(); }

    public RelayLegRun leg(int number) {
        // Matches by leg number. Because from enforces numbers 1..n, this finds the same run as
        // legAt for valid numbers.
        for (RelayLegRun leg : legs) {
            if (leg.leg() == number) return leg;
        }
        return null;
    }

    public RelayLegRun legAt(int ordinal) {
        return ordinal < 1 || ordinal > legs.size() ? null : legs.get(ordinal - 1);
    }

    public RelayLegRun currentRun() {
        return legAt(machine.currentLeg());
    }

    public RelayLegRun nextRun() {
        return legAt(machine.currentLeg() + 1);
    }

    public List<RelayLegRun> legs() {
        return legs;
    }

    public void bindPlayer(int legNumber, UUID playerUuid) {
        RelayLegRun leg = leg(legNumber);
        // An unknown leg number is ignored.
        if (leg != null) leg.bindPlayer(playerUuid);
    }

    /**
     * Проигрывает машину состояния через каждый этап раньше {@code target}.
     * Завершённая или снятая команда останавливает прогон.
     */
    void replayTo(int target) {
        // Each pass drives the current leg through start, the last leave from the shooting range
        // and the handover crossing. In TOUCH mode it also clicks the expected receiver, so a pass
        // advances currentLeg by one. Going from leg 1 to target 3 takes two passes.
        while (!machine.isDone() && machine.currentLeg() < target) {
            machine.startLeg(machine.currentLeg());
            machine.onLastLeaveShooting();
            if (machine.mode() == RelayHandoverMode.TOUCH) {
                machine.onHandoverCrossed();
                machine.onTouchClick(machine.nextReceiver());
            } else {
                machine.onHandoverCrossed();
            }
        }
    }

    /**
     * Момент передачи этапа: финиш предыдущего, иначе его старт плюс длительность.
     * Для этапа 1 предыдущего нет — возвращается -1.
     */
    long handoverStartMs(int ordinal) {
        RelayLegRun previous = legAt(ordinal - 1);
        // For leg 1, legAt(0) is null, so the result is -1.
        if (previous == null) return -1L;
        if (previous.finishMs() >= 0) return previous.finishMs();
        // Without a finish time, durationMs falls back to the site total. A start of 1000 with a
        // site total of 50000 gives 51000.
        if (previous.startMs() >= 0) return previous.startMs() + previous.durationMs();
        return -1L;
    }

    /** Сумма длительностей этапов; без старта и финиша берётся время с сайта. */
    public long totalTimeMs() {
        long total = 0L;
        for (RelayLegRun leg : legs) {
            // Legs with both local times use finish minus start. Other legs use the site total, or
            // 0 without one.
            total += leg.durationMs();
        }
        return total;
    }

    /** Текущий итог: незапущенные этапы не добавляют время, идущий считается от старта. */
    public long liveTotalTimeMs(long now) {
        long total = 0L;
        for (RelayLegRun leg : legs) {
            if (leg.isFinished()) {
                total += leg.durationMs();
            } else if (leg.hasStarted()) {
                // A running leg adds the time since its start. A start of 10000 with now at 25000
                // adds 15000. A clock behind the start adds 0.
                total += Math.max(0L, now - leg.startMs());
            }
        }
        return total;
    }
}
