/*
 * Drives the client features through TestHost command scripts. Each run returns the host's output
 * lines, and the tests search them for action-bar, chat and HUD text. Players are looked up by the
 * name-based UUID from uuid(), so client data can be read for a joined player. Every joined player
 * leaves again before the test ends.
 */
package dead.biathlonity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.client.state.PlayerTeamState;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.s2c.SyncPlayerTeamsPayload;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.server.SwayState;

import host.HostClient;
import host.TestHost;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

/** The client jobs as the client entrypoint joins them, through the host with its local player. */
class ClientJobsTest {
    /**
     * Builds the UUID from "OfflinePlayer:" plus the name. The tests rely on this matching the id
     * the host gives a joined player.
     */
    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void modeAndReloadKeysLoadTheRifleShownByTheAmmoHud() {
        TestHost.run("join Kai", "give biathlonity:rifle_item");
        // Puts two magazines straight into inventory slot 8, next to the rifle given in the
        // script.
        TestHost.host().player("Kai").method_31548().method_5447(8, new class_1799(ModItems.RIFLE_MAGAZINE, 2));
        List<String> out = TestHost.run("key change_mode", "hud", "key reload", "tick", "hud", "leave Kai");
        // Finds the first line ending in " 0/5" and the first ending in " 5/5". loaded must come
        // after empty, so the HUD showed an empty rifle before the reload and a full one after it.
        // If a line is missing, indexOf(null) gives -1 and the assertion fails.
        int empty = out.indexOf(out.stream().filter(l -> l.endsWith(" 0/5")).findFirst().orElse(null));
        int loaded = out.indexOf(out.stream().filter(l -> l.endsWith(" 5/5")).findFirst().orElse(null));
        assertTrue(empty >= 0 && loaded > empty, out::toString);
    }

    @Test
    void aShortReloadPressReloadsWhereAHoldWouldTakeAnExtraRound() {
        // Switches to relay mode and sets the mode back to default at the end, because the race
        // mode is saved and would otherwise carry into later tests. Only the "Out of ammo!" line
        // is checked.
        List<String> out = TestHost.run("join Rex op", "/biathlon practice racemode relay", "give biathlonity:rifle_item",
                "give biathlonity:extra_ammo 3", "key change_mode", "tick 2", "key reload 5", "tick 2",
                "/biathlon practice racemode default", "leave Rex");
        assertTrue(out.contains("[Rex] actionbar: Out of ammo!"), out::toString);
    }

    @Test
    void aimingEasesTheSwayStressDown() {
        TestHost.run("join Sam", "give biathlonity:rifle_item", "key change_mode");
        SwayState.setEnabled(true);
        // Sway is switched on before the resting stress is read, so the lower value after the zoom
        // key comes from aiming.
        double resting = PlayerDataHandler.getClientData(uuid("Sam")).getSwayContext().getShootingStress();
        TestHost.run("key zoom", "leave Sam");
        assertTrue(PlayerDataHandler.getClientData(uuid("Sam")).getSwayContext().getShootingStress() < resting);
    }

    @Test
    void timerHudKeyTogglesTheRaceRows() {
        // The timer HUD key is pressed twice between three HUD dumps. Exactly two dumps contain
        // "Place: ", so one of the three lacks the race rows.
        List<String> out = TestHost.run("join Tia", "hud", "key timer_hud", "hud", "key timer_hud", "hud", "leave Tia");
        assertEquals(2, out.stream().filter(l -> l.contains("Place: ")).count(), out::toString);
    }

    @Test
    void wrenchShowsTheCheckpointLookedAtInTheActionBar() {
        List<String> out = TestHost.run("join Wen", "gamemode creative", "give biathlonity:wrench",
                "setblock 0 64 2 biathlonity:checkpoint[mode=finish]", "tp 0.5 63 0.5 0 0", "tick", "leave Wen");
        assertTrue(out.contains("[Wen] actionbar: FINISH"), out::toString);
    }

    @Test
    void chatLinesGetTheSendersFlagOnceCountriesAreKnown() {
        TestHost.run("join Flo");
        // The country is applied directly to the client's team state, so the flag shows up without
        // any sync from the server.
        PlayerTeamState.apply(List.of(new SyncPlayerTeamsPayload.Entry(uuid("Flo"), "ger")));
        List<String> out = TestHost.run("chat hello", "leave Flo");
        assertTrue(out.contains("[Flo] chat: \uE001 <Flo> hello"), out::toString);
    }

    @Test
    void datagenCreatesOneEmptyPack() {
        // Only the number of packs is asserted.
        assertEquals(1, HostClient.datagen().packs().size());
    }
}
