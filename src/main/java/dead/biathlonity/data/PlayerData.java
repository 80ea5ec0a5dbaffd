package dead.biathlonity.data;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.item.SkiPoleItem;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.relay.ExtraAmmoRules;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * Per-player biathlon state on one side: the mode, the shooting stance and its transition, zoom,
 * sway, and the five-slot biathlon kit. Kept by UUID in {@link PlayerDataHandler}; nothing of the
 * player entity is held, since the entity is replaced on respawn.
 *
 * <p>Kit slots: 0 off-hand ski pole, 1 rifle, 2 main-hand ski pole, 3 rifle magazines, 4 extra
 * ammo.</p>
 */
public class PlayerData {
    /**
     * snapshotBiathlonInventory and copyIntoKit keep the slots in this order, so saved and synced
     * kits depend on these indices.
     */
    private static final int KIT_SIZE = 5;
    private static final int MAGAZINE_SLOT = 3;
    private static final int EXTRA_AMMO_SLOT = 4;

    /**
     * Revisions come from one counter for all instances, so they keep rising when a player's data
     * is recreated after a relog and a client holding an older copy still accepts the update.
     */
    private static final AtomicLong REVISIONS = new AtomicLong();

    private boolean biathlonMode;
    private ShootingStance stance = ShootingStance.NONE;
    private ShootingStance transitionTarget = ShootingStance.NONE;
    private int transitionProgress;
    private boolean entering;
    private boolean transitioning;
    private boolean inZoom;
    private final WeaponSwayContext swayContext = new WeaponSwayContext();

    private final class_1799[] kit = new class_1799[KIT_SIZE];
    /**
     * The revision stays 0 until the first change.
     */
    private long inventoryRevision;
    private boolean inventoryDirty;

    /**
     * The player is not kept. Every slot starts as the empty stack, so getBiathlonStack never
     * returns null.
     */
    public PlayerData(class_1657 player) {
        for (int i = 0; i < KIT_SIZE; i++) {
            kit[i] = class_1799.field_8037;
        }
    }

    public boolean isBiathlonMode() {
        return biathlonMode;
    }

    public void setBiathlonMode(boolean biathlonMode) {
        this.biathlonMode = biathlonMode;
    }

    public ShootingStance getStance() {
        return stance;
    }

    public void setStance(ShootingStance stance) {
        this.stance = stance;
    }

    public boolean isStand() {
        return stance == ShootingStance.STAND;
    }

    public boolean isProne() {
        return stance == ShootingStance.PRONE;
    }

    public ShootingStance getTransitionTarget() {
        return transitionTarget;
    }

    public void setTransitionTarget(ShootingStance target) {
        this.transitionTarget = target;
    }

    public int getTransitionProgress() {
        return transitionProgress;
    }

    public void setTransitionProgress(int transitionProgress) {
        this.transitionProgress = transitionProgress;
    }

    public boolean isEntering() {
        return entering;
    }

    public void setEntering(boolean entering) {
        this.entering = entering;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    public boolean isInZoom() {
        return inZoom;
    }

    public void setInZoom(boolean inZoom) {
        this.inZoom = inZoom;
    }

    public WeaponSwayContext getSwayContext() {
        return swayContext;
    }

    /**
     * Drops the stance, any transition and the zoom. The mode is kept: callers set it themselves.
     */
    public void resetDynamicState() {
        stance = ShootingStance.NONE;
        transitionTarget = ShootingStance.NONE;
        transitionProgress = 0;
        entering = false;
        transitioning = false;
        inZoom = false;
    }

    /** Extra ammo follows the active race's rules, or the relay race mode when none are active. */
    public boolean isExtraAmmoEnabled() {
        return ExtraAmmoRules.currentEnabled(BiathlonConfig.getRaceMode() == RaceMode.RELAY);
    }

    /**
     * The stored stack itself, never null; callers that change it in place then call
     * {@link #markBiathlonInventoryChanged()}.
     */
    public class_1799 getBiathlonStack(int slot) {
        return kit[slot];
    }

    public void setBiathlonStack(int slot, class_1799 stack) {
        kit[slot] = stack;
        markBiathlonInventoryChanged();
    }

    public void markBiathlonInventoryChanged() {
        inventoryDirty = true;
        // Each change takes a new value from the shared counter, so no two changes share a
        // revision.
        inventoryRevision = REVISIONS.incrementAndGet();
    }

    public void markBiathlonInventoryClean() {
        // The revision is kept, so a later sync still carries the latest number.
        inventoryDirty = false;
    }

    public boolean isBiathlonInventoryDirty() {
        return inventoryDirty;
    }

    public long getBiathlonInventoryRevision() {
        return inventoryRevision;
    }

    /** Copies of the five slots, safe to encode later or to store in the attachment. */
    public List<class_1799> snapshotBiathlonInventory() {
        List<class_1799> copy = new ArrayList<>(KIT_SIZE);
        for (class_1799 stack : kit) {
            // Copies let the live kit change afterwards without touching the snapshot.
            copy.add(stack.method_7960() ? class_1799.field_8037 : stack.method_7972());
        }
        return copy;
    }

    /** Server side: restores the kit saved with the player. */
    public void applySavedBiathlonInventory(List<class_1799> saved) {
        // The restored kit gets a fresh revision, higher than any the client may already hold.
        copyIntoKit(saved);
        markBiathlonInventoryChanged();
    }

    /** Client side: applies the server's kit unless a newer revision was applied already. */
    public void applySyncedBiathlonInventory(List<class_1799> items, long revision) {
        // Only an older revision is dropped; an equal revision is applied again.
        if (revision < inventoryRevision) {
            return;
        }
        copyIntoKit(items);
        // The client takes the server's revision as it is and does not mark itself dirty.
        inventoryRevision = revision;
    }

    /**
     * Puts the poles in slots 0 and 2 and a rifle in slot 1 where they are missing. An existing
     * rifle is kept with its loaded rounds; the ammo slots are left alone.
     */
    public void ensureBiathlonKit() {
        boolean changed = false;
        for (int slot : new int[] {0, 2}) {
            // Any item in a pole slot that is not a ski pole is replaced, not kept.
            if (!(kit[slot].method_7909() instanceof SkiPoleItem)) {
                kit[slot] = new class_1799(ModItems.BIATHLON_POLE);
                changed = true;
            }
        }
        if (!(kit[1].method_7909() instanceof RifleItem)) {
            kit[1] = new class_1799(ModItems.RIFLE);
            changed = true;
        }
        if (changed) {
            markBiathlonInventoryChanged();
        }
    }

    /**
     * Moves rifle magazines into slot 3 and extra ammo into slot 4, up to the stack limit. The
     * argument shrinks by what was moved; returns whether anything was, like the inventory's
     * insertStack it stands in for. Other items are refused untouched.
     */
    public boolean insertAmmo(class_1799 stack) {
        int slot = stack.method_31574(ModItems.RIFLE_MAGAZINE) ? MAGAZINE_SLOT
                : stack.method_31574(ModItems.EXTRA_AMMO) ? EXTRA_AMMO_SLOT : -1;
        if (slot < 0) {
            return false;
        }
        class_1799 stored = kit[slot];
        // An empty slot has room for a full stack; otherwise the room is the stack limit minus
        // what is already there. For example, with 10 stored, a limit of 16 and 8 offered, 6 move
        // and 2 stay.
        int moved = Math.min(stack.method_7947(), stored.method_7960()
                ? stack.method_7914() : stored.method_7914() - stored.method_7947());
        // A full slot moves nothing and leaves the argument unchanged.
        if (moved <= 0) {
            return false;
        }
        if (stored.method_7960()) {
            // A copy is stored, so the caller's stack is never shared with the kit.
            class_1799 copy = stack.method_7972();
            copy.method_7939(moved);
            kit[slot] = copy;
        } else {
            stored.method_7939(stored.method_7947() + moved);
        }
        stack.method_7934(moved);
        markBiathlonInventoryChanged();
        return true;
    }

    private void copyIntoKit(List<class_1799> items) {
        for (int i = 0; i < KIT_SIZE; i++) {
            // Missing entries from a short or null list become empty stacks; extra entries are
            // ignored.
            class_1799 stack = items != null && i < items.size() ? items.get(i) : null;
            kit[i] = stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
        }
    }
}
