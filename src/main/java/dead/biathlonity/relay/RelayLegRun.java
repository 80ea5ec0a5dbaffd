/*
 * Holds one relay leg's runtime data, seeded from the site record and then advanced by the
 * package's start, finish and status calls. Times use -1 for unset and are stored as at least 1
 * once set, so a value of 0 or more always means recorded. Duration prefers the locally recorded
 * start and finish, and otherwise falls back to the site's total time.
 */
package dead.biathlonity.relay;

import dead.biathlonity.site.SiteRelayLeg;

import java.util.Locale;
import java.util.UUID;

public final class RelayLegRun {
    private final int leg;
    private final UUID siteUuid;
    private final String username;
    private final Long siteTotalTimeMs;
    private UUID playerUuid;
    /**
     * -1 marks a time not yet recorded; the start and finish checks test for a value of 0 or more.
     */
    private long startMs = -1L;
    private long finishMs = -1L;
    private String status;
    private boolean startReported;

    RelayLegRun(SiteRelayLeg leg) {
        this.leg = leg.leg();
        this.siteUuid = leg.uuid();
        this.username = leg.username();
        this.siteTotalTimeMs = leg.totalTimeMs();
        this.status = leg.status();
        // Site times of zero or below are ignored and leave the sentinel.
        if (leg.startAtMs() != null && leg.startAtMs() > 0) this.startMs = leg.startAtMs();
        if (leg.finishAtMs() != null && leg.finishAtMs() > 0) this.finishMs = leg.finishAtMs();
        // A site finish time overrides any site status with FINISHED. A start time with a blank
        // status becomes STARTED.
        if (this.finishMs >= 0) {
            this.status = "FINISHED";
        } else if (this.startMs >= 0 && this.status.isBlank()) {
            this.status = "STARTED";
        }
    }

    public int leg() { return leg; }
    public UUID siteUuid() { return siteUuid; }
    public String username() { return username; }

    /** Null, пока участник не привязан. */
    public UUID playerUuid() { return playerUuid; }
    void bindPlayer(UUID playerUuid) { this.playerUuid = playerUuid; }

    public long startMs() { return startMs; }
    public long finishMs() { return finishMs; }
    public String status() { return status; }
    public boolean hasStarted() { return startMs >= 0; }
    public boolean isFinished() { return finishMs >= 0; }

    /** Старт этапа уже отправлен. */
    public boolean startReported() { return startReported; }
    void markStartReported() { this.startReported = true; }

    void markStarted(long startMs) {
        // Clamped to 1 so that a clock value of 0 or below still counts as started.
        this.startMs = Math.max(1L, startMs);
        this.status = "STARTED";
    }

    void markFinished(long finishMs) {
        this.finishMs = Math.max(1L, finishMs);
        this.status = "FINISHED";
    }

    void markStatus(String status) {
        // Null or blank statuses are ignored; others are stored in upper case.
        if (status != null && !status.isBlank()) this.status = status.toUpperCase(java.util.Locale.ROOT);
    }

    boolean finishedOnSite() {
        // Unlike isFinished, this is also true when the site status alone says FINISHED.
        return finishMs >= 0 || "FINISHED".equals(status);
    }

    long durationMs() {
        // Start 1000 and finish 61000 give 60000. A finish before the start gives 0, not a
        // negative value.
        if (startMs >= 0 && finishMs >= 0) return Math.max(0L, finishMs - startMs);
        return siteTotalTimeMs == null ? 0L : Math.max(0L, siteTotalTimeMs);
    }
}
