/*
 * Holds the latest server-sent map from player UUID to country name. Each sync replaces the whole
 * map, and lookups fall back to an empty string for an unknown or null UUID.
 */
package dead.biathlonity.client.state;

import dead.biathlonity.networking.s2c.SyncPlayerTeamsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side snapshot of each player's country.
 */
@Environment(EnvType.CLIENT)
public final class PlayerTeamState {
    private static Map<UUID, String> countries = Map.of();
    private static boolean snapshotReceived;

    private PlayerTeamState() {}

    public static void apply(List<SyncPlayerTeamsPayload.Entry> entries) {
        // A fresh map is built and swapped in with one assignment, so readers see either the whole
        // old snapshot or the whole new one. Entries with no UUID or a blank country are dropped,
        // and a repeated UUID keeps its last country.
        Map<UUID, String> next = new HashMap<>();
        for (SyncPlayerTeamsPayload.Entry entry : entries) {
            if (entry.playerUuid() == null || entry.country() == null || entry.country().isBlank()) {
                continue;
            }
            next.put(entry.playerUuid(), entry.country());
        }
        countries = next;
        // Set even when every entry was dropped, so an empty snapshot still counts as received.
        snapshotReceived = true;
    }

    public static boolean hasSnapshot() {
        return snapshotReceived;
    }

    public static String country(UUID playerUuid) {
        if (playerUuid == null) {
            return "";
        }
        return countries.getOrDefault(playerUuid, "");
    }

    public static void clear() {
        countries = Map.of();
        snapshotReceived = false;
    }
}
