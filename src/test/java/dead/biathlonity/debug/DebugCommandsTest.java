/*
 * Runs /bdebug commands through TestHost. The tests cover setting the wind with a range check, and
 * the password gate that locks debug toggles for a player until they unlock with the right
 * password.
 */
package dead.biathlonity.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.config.BiathlonConfig;

import host.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DebugCommandsTest {
    @Test
    void windIsSetCheckedAndSaved() {
        // 500 is outside -100 to 100 and is refused, so the value reloaded from disk is still
        // 12.5.
        List<String> out = TestHost.run("join Wendy op", "/bdebug wind 12.5", "/bdebug wind 500", "leave Wendy");
        assertTrue(out.contains("[Wendy] chat: The wind value must be between -100 and 100."), out::toString);
        BiathlonConfig.load();
        assertEquals(12.5, BiathlonConfig.getWindValue());
        // Resets the wind from the console so the saved value does not reach later tests.
        TestHost.run("console /bdebug wind reset");
    }

    @Test
    void passwordGateLocksToggles() {
        // runUntil keeps running until the given line appears. Because the console sets the
        // password before Gate joins, Gate's first sway toggle is refused.
        List<String> out = new ArrayList<>(TestHost.runUntil("Debug password set.", "console /bdebug password set correcthorsebattery"));
        out.addAll(TestHost.runUntil("Wrong password.", "join Gate op", "/bdebug sway off", "/bdebug unlock wrongpassword1"));
        out.addAll(TestHost.runUntil("unlocked", "/bdebug unlock correcthorsebattery"));
        out.addAll(TestHost.run("/bdebug sway off", "/bdebug lock", "/bdebug sway on", "console /bdebug password clear",
                "console /bdebug sway on", "leave Gate"));
        // "Checking" lines are filtered out before comparing. The last expected line is the
        // refusal after the lock, so no [Gate] line outside the filter follows once the console
        // clears the password.
        assertEquals(List.of(
                "[Gate] chat: Debug toggles are locked. Use /bdebug unlock <password>.",
                "[Gate] chat: Wrong password.",
                "[Gate] chat: Debug toggles unlocked for 10 minutes.",
                "[Gate] chat: Weapon sway turned off.",
                "[Gate] chat: Debug toggles locked.",
                "[Gate] chat: Debug toggles are locked. Use /bdebug unlock <password>."),
                out.stream().filter(l -> l.startsWith("[Gate]") && !l.contains("Checking")).toList());
    }
}
