/*
 * Checks that each lap counts its own misses: two hits on lap one leave 3 misses and one hit on
 * lap two leaves 4, which fits five targets per stage.
 */
package dead.biathlonity.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class ManualTimingParticipantTest {
    @Test
    void eachLapCountsItsHitsFromAllMissesLeft() {
        ManualTimingParticipant runner = new ManualTimingParticipant(UUID.randomUUID(), "Ada");
        runner.registerTargetHit(new class_2338(0, 64, 0), 0);
        runner.registerTargetHit(new class_2338(1, 64, 0), 1);
        runner.addLap();
        runner.registerTargetHit(new class_2338(0, 64, 0), 0);
        assertEquals(3, runner.getLaps().get(0).getMisses());
        assertEquals(4, runner.getLaps().get(1).getMisses());
    }
}
