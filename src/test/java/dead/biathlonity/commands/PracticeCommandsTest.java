/*
 * Runs practice-timer and race-mode commands through TestHost scripts. The tests check chat lines,
 * the result files in the game directory, and the config read back from disk.
 */
package dead.biathlonity.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;

import host.TestHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PracticeCommandsTest {
    @Test
    void timedRunSplitsFinishesAndIsLoggedOnReset() throws IOException {
        // Pia, an op, places a start checkpoint at z 0 and a finish at z 20, adds Ole and starts
        // the timer. Ole is teleported onto each checkpoint, with two ticks after each so it can
        // be registered. Pia's reset then writes the log.
        List<String> out = TestHost.run("join Pia op", "join Ole", "as Pia",
                "setblock 100 64 0 biathlonity:checkpoint[mode=start]",
                "setblock 100 64 20 biathlonity:checkpoint[mode=finish]",
                "/biathlon practice add Ole", "/biathlon practice start",
                "as Ole", "tp 100 64 0", "tick 2", "tp 100 64 20", "tick 2",
                "/biathlon results Ole", "as Pia", "/biathlon practice reset", "leave Ole", "leave Pia");
        assertTrue(out.contains("[Pia] chat: 1 players added to the timer."), out::toString);
        // Only the prefix "0:00." is checked. In M:SS.t form this means any run time under one
        // second.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Ole] chat: [Finish] Ole: 0:00.")), out::toString);
        assertTrue(out.contains("[Ole] chat: Run of Ole"), out::toString);
        Path log = TestHost.GAME_DIR.resolve("world/biathlon_timer_results");
        try (var files = Files.list(log)) {
            // The reset is expected to leave a file ending in _timer_reset.json under
            // world/biathlon_timer_results.
            assertTrue(files.anyMatch(f -> f.toString().endsWith("_timer_reset.json")));
        }
    }

    @Test
    void raceModeIsSavedAndRefusedWithoutThePermissionLevel() {
        // Noa joins without op, so the racemode command is refused with the command parser's
        // "Incorrect argument" message.
        List<String> out = TestHost.run("join Rai op", "/biathlon practice racemode relay", "join Noa",
                "/biathlon practice racemode default", "leave Noa");
        assertEquals(RaceMode.RELAY, BiathlonConfig.getRaceMode());
        assertTrue(out.contains("[Rai] chat: Race mode set to relay."), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Noa] chat: Incorrect argument for command")), out::toString);
        // Reloading the config from disk shows that the mode was saved, not just held in memory.
        BiathlonConfig.load();
        assertEquals(RaceMode.RELAY, BiathlonConfig.getRaceMode());
        // Puts the saved mode back to default so later tests do not run in relay.
        TestHost.run("/biathlon practice racemode default", "leave Rai");
    }
}
