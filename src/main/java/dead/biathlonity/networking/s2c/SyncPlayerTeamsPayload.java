/*
 * Defines a message carrying a list of Entry records, each linking a player UUID to a country
 * string. The outer codec is a collection codec over Entry.CODEC, and the compact constructor
 * freezes whatever list it receives.
 */
package dead.biathlonity.networking.s2c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncPlayerTeamsPayload(List<SyncPlayerTeamsPayload.Entry> teams) implements class_8710 {
    public static final class_8710.class_9154<SyncPlayerTeamsPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "player_teams"));
    public static final class_9139<class_9129, SyncPlayerTeamsPayload> CODEC = class_9139.method_56434(
            class_9135.method_56376(ArrayList::new, SyncPlayerTeamsPayload.Entry.CODEC),
            SyncPlayerTeamsPayload::teams,
            SyncPlayerTeamsPayload::new);

    public SyncPlayerTeamsPayload {
        // List.copyOf returns an unmodifiable copy and throws NullPointerException for a null list
        // or a null entry. Later changes to the caller's list therefore do not reach teams.
        teams = List.copyOf(teams);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static record Entry(UUID playerUuid, String country) {
        /**
         * Two pairs, with the UUID first and then country as a string through field_48554.
         */
        public static final class_9139<class_9129, SyncPlayerTeamsPayload.Entry> CODEC = class_9139.method_56435(
                class_4844.field_48453,
                SyncPlayerTeamsPayload.Entry::playerUuid,
                class_9135.field_48554,
                SyncPlayerTeamsPayload.Entry::country,
                SyncPlayerTeamsPayload.Entry::new);
    }
}
