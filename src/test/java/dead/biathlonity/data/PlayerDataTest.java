/*
 * Tests PlayerData's biathlon slots with null passed to the constructor. The tests cover filling
 * the default kit, putting ammo pickups into their fixed slots, and applying synced inventories by
 * revision.
 */
package dead.biathlonity.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.registry.ModItems;

import java.util.List;

import net.minecraft.class_1799;

import org.junit.jupiter.api.Test;

class PlayerDataTest {
    @Test
    void kitIsFilledOnlyWhereMissing() {
        PlayerData data = new PlayerData(null);
        // The first fill puts poles in slots 0 and 2 and the rifle in slot 1.
        data.ensureBiathlonKit();
        assertTrue(data.getBiathlonStack(0).method_31574(ModItems.BIATHLON_POLE));
        assertTrue(data.getBiathlonStack(2).method_31574(ModItems.BIATHLON_POLE));
        class_1799 rifle = data.getBiathlonStack(1);
        assertTrue(rifle.method_31574(ModItems.RIFLE));
        data.markBiathlonInventoryClean();
        data.ensureBiathlonKit();
        // The second fill keeps the very same rifle instance and leaves the inventory clean, so
        // stacks that are already present are not replaced.
        assertSame(rifle, data.getBiathlonStack(1));
        assertFalse(data.isBiathlonInventoryDirty());
    }

    @Test
    void ammoGoesToItsSlotUpToTheStackLimit() {
        PlayerData data = new PlayerData(null);
        data.setBiathlonStack(3, new class_1799(ModItems.RIFLE_MAGAZINE, 15));
        class_1799 pickup = new class_1799(ModItems.RIFLE_MAGAZINE, 8);
        // 15 in slot 3 plus a pickup of 8 fills the slot to 20 and leaves 3 on the pickup, which
        // shows a limit of 20. With the slot full, the next insert returns false.
        assertTrue(data.insertAmmo(pickup));
        assertEquals(20, data.getBiathlonStack(3).method_7947());
        assertEquals(3, pickup.method_7947());
        assertFalse(data.insertAmmo(pickup));
        class_1799 extra = new class_1799(ModItems.EXTRA_AMMO, 2);
        // Extra ammo goes to slot 4 instead, and the pickup stack is used up entirely.
        assertTrue(data.insertAmmo(extra));
        assertEquals(2, data.getBiathlonStack(4).method_7947());
        assertTrue(extra.method_7960());
        assertFalse(data.insertAmmo(new class_1799(ModItems.WRENCH)));
    }

    @Test
    void syncedKitAppliesOnlyNewerRevisionsAndSnapshotsAreCopies() {
        PlayerData client = new PlayerData(null);
        client.applySyncedBiathlonInventory(List.of(class_1799.field_8037, new class_1799(ModItems.RIFLE)), 7);
        // Revision 6 is older than the applied 7, so the empty list is ignored and the rifle
        // stays.
        client.applySyncedBiathlonInventory(List.of(), 6);
        assertTrue(client.getBiathlonStack(1).method_31574(ModItems.RIFLE));
        // Setting the snapshot's count to 0 leaves the stored stack at 1, so the snapshot holds
        // copies.
        client.snapshotBiathlonInventory().get(1).method_7939(0);
        assertEquals(1, client.getBiathlonStack(1).method_7947());
    }
}
