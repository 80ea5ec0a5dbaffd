/*
 * Drives RelayStateMachine through two-athlete relays and checks the exact event list each call
 * returns. In DEFAULT mode, crossing the handover line does nothing until leaving the last
 * shooting arms the leg; the next crossing then passes the leg to the second athlete. In TOUCH
 * mode, crossing the highlight line turns on glow and slowing. Once armed, the handover crossing
 * only signals TOUCH_READY, and the leg passes when the next athlete clicks.
 */
package dead.biathlonity.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RelayStateMachineTest {
    private final UUID first = UUID.randomUUID();
    private final UUID second = UUID.randomUUID();

    @Test
    void defaultHandoverPassesTheLegOnceArmed() {
        RelayStateMachine machine = new RelayStateMachine(RelayHandoverMode.DEFAULT, List.of(first, second));
        assertEquals(List.of(RelayStateMachine.Event.LEG_STARTED), machine.startLeg(1));
        // The leg is not armed yet, so the crossing returns no events.
        assertEquals(List.of(), machine.onHandoverCrossed());
        assertEquals(List.of(RelayStateMachine.Event.ARMED), machine.onLastLeaveShooting());
        assertEquals(List.of(RelayStateMachine.Event.HANDOVER), machine.onHandoverCrossed());
        assertEquals(2, machine.currentLeg());
        assertEquals(second, machine.currentAthlete());
        assertEquals(List.of(RelayStateMachine.Event.LEG_STARTED), machine.startLeg(2));
        assertEquals(List.of(RelayStateMachine.Event.FINISHED), machine.onFinish());
    }

    @Test
    void touchHandoverWaitsForTheNextAthletesClick() {
        RelayStateMachine machine = new RelayStateMachine(RelayHandoverMode.TOUCH, List.of(first, second));
        machine.startLeg(1);
        assertEquals(List.of(RelayStateMachine.Event.GLOW_ON, RelayStateMachine.Event.SLOW_ON),
                machine.onHighlightCrossed());
        machine.onLastLeaveShooting();
        assertEquals(List.of(RelayStateMachine.Event.TOUCH_READY), machine.onHandoverCrossed());
        // A click by anyone other than the next listed athlete is ignored.
        assertEquals(List.of(), machine.onTouchClick(UUID.randomUUID()));
        assertEquals(List.of(RelayStateMachine.Event.HANDOVER), machine.onTouchClick(second));
        assertEquals(2, machine.currentLeg());
    }
}
