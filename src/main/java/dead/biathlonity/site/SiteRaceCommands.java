/*
 * Implements the chat commands that report site race state to a command source: short and detailed
 * status, the roster, live standings and per-player observer toggles. Each command reads the
 * snapshot that SiteRaceController holds at call time and returns 1 on success, or 0 when there is
 * no snapshot, the site is not configured or a player caller is required. Relay figures come from
 * RelayManager while it is active and from the snapshot otherwise. Only live fetches data: it
 * hands the request to the controller and prints the answer through the server's task queue.
 */
package dead.biathlonity.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.SiteSettings;
import dead.biathlonity.relay.RelayLegRun;
import dead.biathlonity.relay.RelayManager;
import dead.biathlonity.relay.RelayTeam;
import dead.biathlonity.timing.TimingFormat;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SiteRaceCommands {
    private SiteRaceCommands() {
    }

    /**
     * Prints one summary line, then a relay line when the race is a relay, and a personal line
     * when the caller is a player found in the snapshot.
     */
    public static int shortStatus(class_2168 source) {
        SiteRaceSnapshot snapshot = SiteRaceController.current();
        if (snapshot == null) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.race.short.no_race"), false);
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.race.short.hint"), false);
            return 0;
        }
        SiteSession session = snapshot.selectedSession();
        String sessionName = session == null ? "—" : session.name();
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.race.short.line",
                snapshot.code(),
                sessionName,
                snapshot.state(),
                SiteRaceController.phaseName()), false);
        if (snapshot.isRelay()) {
            // Пока relay не активен — число команд берём из снимка.
            int teams = RelayManager.isActive()
                    ? RelayManager.teams().size() : snapshot.relayEntries().size();
            // The reported leg is the highest current leg across all teams, e.g. teams on legs 2
            // and 3 show 3; it stays 0 while the relay is not active.
            int leg = 0;
            if (RelayManager.isActive()) {
                for (RelayTeam team : RelayManager.teams()) {
                    leg = Math.max(leg, team.machine().currentLeg());
                }
            }
            // Copied to a final local because the lambda below needs an effectively final value.
            int currentLeg = leg;
            source.method_9226(
                    () -> class_2561.method_43469("message.biathlonity.race.short.relay", teams, currentLeg), false);
        }
        class_3222 player = source.method_44023();
        if (player != null) {
            // Only callers whose own UUID is a key of bySiteUuid get the personal line; a missing
            // start time prints a dash.
            SiteParticipant mine = snapshot.bySiteUuid().get(player.method_5667());
            if (mine != null) {
                source.method_9226(() -> class_2561.method_43469("message.biathlonity.race.short.me",
                        SiteTexts.bibText(mine.bib()),
                        mine.status(),
                        mine.startAtMs() == null ? "—" : SiteTexts.formatTime(mine.startAtMs())), false);
            }
        }
        return 1;
    }

    /**
     * Lists the selected session's participants with their online player and link state, then
     * every online player not confirmed as linked to one of those participants.
     */
    public static int roster(class_2168 source) {
        SiteRaceSnapshot snapshot = SiteRaceController.current();
        if (snapshot == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.no_context"));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        List<SiteParticipant> roster = snapshot.participantsForSession();
        source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.roster.header")
                .method_27692(class_124.field_1065), false);
        // With an empty roster the method returns here, so the unmatched online players below are
        // not listed.
        if (roster.isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.roster.empty"), false);
            return 1;
        }
        // Collects the site uuids confirmed as linked to their online player, so the second loop
        // can skip those players.
        Set<UUID> matched = new HashSet<>();
        for (SiteParticipant participant : roster) {
            class_3222 onlinePlayer = SiteRaceController.findOnline(server, snapshot, participant);
            String player = "—";
            String link = class_2561.method_43471("message.biathlonity.site.link.label.offline").getString();
            // An offline participant keeps the dash and the offline label; an online one counts as
            // linked only when the identity match points at this same participant, otherwise it is
            // shown as unlinked.
            if (onlinePlayer != null) {
                player = onlinePlayer.method_5477().getString();
                SiteIdentity.Match match = SiteIdentity.match(onlinePlayer, snapshot);
                if (match.linked() && participant.uuid().equals(match.siteUuid())) {
                    link = SiteTexts.sourceLabel(match.source()).getString();
                    matched.add(participant.uuid());
                } else {
                    link = class_2561.method_43471("message.biathlonity.site.link.label.unlinked").getString();
                }
            }
            String finalPlayer = player;
            String finalLink = link;
            // A missing start time is passed to formatTime as 0.
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.roster.line",
                    SiteTexts.bibText(participant.bib()),
                    finalPlayer,
                    participant.username(),
                    SiteTexts.formatTime(participant.startAtMs() == null ? 0L : participant.startAtMs()),
                    finalLink,
                    participant.status()), false);
        }
        // Players linked to a site participant outside this roster are still listed here, with
        // that site name as the hint; unlinked players get a dash.
        for (class_3222 online : server.method_3760().method_14571()) {
            SiteIdentity.Match match = SiteIdentity.match(online, snapshot);
            if (match.linked() && matched.contains(match.siteUuid())) {
                continue;
            }
            String hint = match.linked() ? match.siteName() : "—";
            String onlineName = online.method_5477().getString();
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.roster.unlinked",
                    onlineName,
                    hint), false);
        }
        return 1;
    }

    /**
     * Checks context and configuration on the calling thread, then returns 1 before any data
     * arrives; the standings are printed later.
     */
    public static int live(class_2168 source, int limit) {
        SiteRaceSnapshot snapshot = SiteRaceController.current();
        if (snapshot == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.no_context"));
            return 0;
        }
        if (!BiathlonConfig.getSite().configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.not_configured"));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        SiteRaceController.send(source, class_2561.method_43471("message.biathlonity.site.live.loading"));
        // The snapshot captured here is the one used for printing, even if the controller's
        // current snapshot changes while the request runs; server.execute makes printing run as a
        // server task rather than inside the submitted fetch.
        SiteRaceController.submit(server, source, () -> {
            JsonObject live = SiteRaceController.client().getLive(snapshot.raceId());
            server.execute(() -> printLive(source, snapshot, live, limit));
        });
        return 1;
    }

    /**
     * Always returns 1; configuration, binding, snapshot, relay and queue sections are each
     * printed only when there is something to show.
     */
    public static int status(class_2168 source) {
        SiteSettings settings = BiathlonConfig.getSite();
        // Without a queue, a placeholder status built from zero, false and null values is used so
        // the queue line still prints.
        SiteEventQueue.Status queue = SiteRaceController.queue() == null
                ? new SiteEventQueue.Status(0, false, null, 0L, 0L)
                : SiteRaceController.queue().status();
        SiteRaceSnapshot snapshot = SiteRaceController.current();
        source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.status.header")
                .method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.settings",
                SiteTexts.onOff(settings.enabled()),
                SiteTexts.onOff(settings.configured()),
                settings.maskedKey().isEmpty() ? "—" : settings.maskedKey()), false);
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.url",
                settings.baseUrl().isEmpty() ? "—" : settings.baseUrl()), false);
        if (!settings.configured()) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.not_configured")
                    .method_27692(class_124.field_1054), false);
        }
        if (!settings.raceCode().isBlank()) {
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.binding",
                    settings.raceCode(),
                    settings.sessionId().isBlank() ? "—" : settings.sessionId()), false);
        }
        if (snapshot != null) {
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.context",
                    snapshot.code(),
                    snapshot.state(),
                    SiteTexts.formatTime(snapshot.loadedAtMs())), false);
            if (snapshot.closed()) {
                source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.status.closed")
                        .method_27692(class_124.field_1061), false);
            }
            if (snapshot.isRelay()) {
                source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.info.relay",
                        snapshot.relayEntries().size()).method_27692(class_124.field_1054), false);
                // текущие команды и их этап
                printRelayTeams(source);
            }
        }
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.queue",
                queue.size(),
                SiteTexts.onOff(queue.paused()),
                SiteTexts.formatTime(queue.lastSuccessAtMs())), false);
        // Queue and controller errors are reported separately, so both lines may appear.
        if (queue.lastError() != null) {
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.error",
                    queue.lastError()).method_27692(class_124.field_1061), false);
        }
        if (SiteRaceController.lastError() != null) {
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.status.error",
                    SiteRaceController.lastError()).method_27692(class_124.field_1061), false);
        }
        return 1;
    }

    /**
     * The observe commands need a player caller because the flags are stored per player UUID.
     */
    public static int observeStatus(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.player_only"));
            return 0;
        }
        boolean glow = RaceObserverState.glow(player.method_5667());
        boolean starts = RaceObserverState.starts(player.method_5667());
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.observe.status",
                SiteTexts.onOff(glow),
                SiteTexts.onOff(starts)).method_27692(class_124.field_1065), false);
        return 1;
    }

    public static int observeGlow(class_2168 source, boolean enabled) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.player_only"));
            return 0;
        }
        // Glow is refreshed right away so the new setting is applied to this player without
        // further action.
        RaceObserverState.setGlow(player.method_5667(), enabled);
        // обновляем подсветку для игрока после смены флага
        RelayManager.refreshGlow(source.method_9211(), player);
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.observe.glow",
                SiteTexts.onOff(enabled)), false);
        return 1;
    }

    public static int observeStarts(class_2168 source, boolean enabled) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.player_only"));
            return 0;
        }
        // Only the flag is stored; unlike observeGlow, nothing is refreshed here.
        RaceObserverState.setStarts(player.method_5667(), enabled);
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.observe.starts",
                SiteTexts.onOff(enabled)), false);
        return 1;
    }

    /** Один line на команду: текущий лег, бегущий, статус, время. */
    private static void printRelayTeams(class_2168 source) {
        for (RelayTeam team : RelayManager.teams()) {
            RelayLegRun run = team.currentRun();
            String runner = run == null ? "—" : run.username();
            // The state key is the enum constant name in lower case, so a constant FOO_BAR maps to
            // message.biathlonity.relay.state.foo_bar and each constant needs a matching key.
            var state = class_2561.method_43471("message.biathlonity.relay.state."
                    + team.machine().state().name().toLowerCase(Locale.ROOT));
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.relay.status.line",
                    team.name(),
                    team.country(),
                    team.machine().currentLeg(),
                    team.legCount(),
                    state,
                    runner,
                    TimingFormat.formatTime(team.totalTimeMs())), false);
        }
    }

    /**
     * Renders the site's live payload; race code and update time fall back to the snapshot code
     * and the current clock when absent.
     */
    private static void printLive(class_2168 source, SiteRaceSnapshot snapshot,
            JsonObject payload, int limit) {
        JsonObject race = SiteJson.objectValue(payload, "race");
        String code = race == null ? snapshot.code() : SiteJson.stringValue(race, "code", snapshot.code());
        long updatedAtMs = SiteJson.longValue(payload, "updatedAtMs", System.currentTimeMillis());
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.live.header",
                code,
                SiteTexts.formatTime(updatedAtMs)).method_27692(class_124.field_1065), false);
        JsonArray participants = SiteJson.arrayValue(payload, "participants");
        if (participants == null || participants.isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.live.empty"), false);
            return;
        }
        // The limit caps rows by index, e.g. limit 10 with 4 entries shows 4; a zero or negative
        // limit shows none.
        int shown = Math.min(limit, participants.size());
        for (int i = 0; i < shown; i++) {
            JsonElement element = participants.get(i);
            // Non-object entries are skipped but still use up a slot of the limit.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject participant = element.getAsJsonObject();
            // When livePlace is missing the 1-based position is used, e.g. the third entry shows
            // 3.
            int fallbackPlace = i + 1;
            Integer place = SiteJson.nullableInt(participant, "livePlace");
            String placeText = String.valueOf(place == null ? fallbackPlace : place);
            String bibLabel = SiteTexts.bibText(SiteJson.nullableInt(participant, "bib"));
            String username = SiteJson.stringValue(participant, "username", "?");
            String elapsed = SiteTexts.formatDuration(SiteJson.longValue(participant, "elapsedMs", 0L));
            // The gap always gets a plus sign, so a missing behindMs prints a plus followed by the
            // formatting of 0.
            String behind = "+" + SiteTexts.formatDuration(SiteJson.longValue(participant, "behindMs", 0L));
            String shooting = SiteJson.stringValue(participant, "shooting", "");
            String status = SiteJson.stringValue(participant, "status", "");
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.live.line",
                    placeText,
                    bibLabel,
                    username,
                    elapsed,
                    behind,
                    shooting,
                    status), false);
        }
    }
}
