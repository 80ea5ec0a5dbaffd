/*
 * Tracks which players are shooting on a biathlon carpet and broadcasts their targets, misses,
 * extra ammo and country to every online player that can receive the HUD sync payload. tick()
 * rebuilds the shooter map from each player's block, mode and pose every few ticks. onTargetHit,
 * onShotMiss and onAfterShooting change entries between syncs and set the dirty flag so that the
 * next sync broadcasts. The shared static map and hide set are cleared only by reset(), and
 * entries of racing shooters outlive leaving the carpet or disconnecting until their race ends.
 */
package dead.biathlonity.hud;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.s2c.SyncShootingHudPayload;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.site.SiteTeamRegistry;
import dead.biathlonity.timing.ManualTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side runtime state for the shooting HUD. Shooters appear while standing or prone on a
 * carpet in biathlon mode and stay hidden after shooting until they step off the carpet. Hit
 * targets reopen after 60 seconds; misses reset when the shooter moves to another carpet.
 */
public final class ShootingHudManager {
    /**
     * tick() does its work on every fifth call and otherwise returns at once.
     */
    private static final int SYNC_INTERVAL_TICKS = 5;
    private static final int TARGET_COUNT = 5;
    /**
     * A hit closes a target until hit time plus this delay; closedMask() reopens it once the clock
     * passes that point.
     */
    private static final long TARGET_REOPEN_MS = 60_000L;

    /**
     * Insertion-ordered, so buildPayload lists shooters in the order they were added.
     */
    private static final LinkedHashMap<UUID, ShooterState> SHOOTERS = new LinkedHashMap<>();
    /**
     * Players hidden after shooting; an id is removed when that player is seen off the carpet, or
     * pruned in tick() once they are offline and not racing.
     */
    private static final Set<UUID> HIDE_UNTIL_OFF_CARPET = new HashSet<>();

    private static int tickCounter;
    /**
     * Set by the event hooks so that the next sync broadcasts even when tick() itself sees no
     * change.
     */
    private static boolean dirty;

    private ShootingHudManager() {
    }

    public static void tick(MinecraftServer server) {
        if (++tickCounter < SYNC_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        boolean changed = dirty;
        dirty = false;
        long now = System.currentTimeMillis();
        Set<UUID> online = new HashSet<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            online.add(player.method_5667());
            class_2680 state = player.method_51469().method_8320(player.method_24515());
            PlayerData data = PlayerDataHandler.getPlayerData(player);
            boolean biathlonMode = data != null && data.isBiathlonMode();
            boolean onCarpet = state.method_27852(ModBlocks.CARPET) && biathlonMode;
            boolean shooting = onCarpet && data != null && (data.isStand() || data.isProne());
            if (!onCarpet) {
                HIDE_UNTIL_OFF_CARPET.remove(player.method_5667());
            }
            ShooterState shooter = SHOOTERS.get(player.method_5667());
            boolean racing = ManualTimer.isRacing(player.method_5667());
            boolean keepRacing = shooter != null && shooter.untilAfterShooting && racing;
            // The race ended since the last sync: drop the entry and hide the player until they
            // step off the carpet, as onAfterShooting does.
            if (shooter != null && shooter.untilAfterShooting && !racing) {
                SHOOTERS.remove(player.method_5667());
                HIDE_UNTIL_OFF_CARPET.add(player.method_5667());
                changed = true;
                continue;
            }
            if (shooting && HIDE_UNTIL_OFF_CARPET.contains(player.method_5667())) {
                if (SHOOTERS.remove(player.method_5667()) != null) {
                    changed = true;
                }
                continue;
            }
            if (!shooting && !keepRacing) {
                if (SHOOTERS.remove(player.method_5667()) != null) {
                    changed = true;
                }
                continue;
            }

            if (shooting) {
                int carpet = state.method_11654(BiathlonCarpetBlock.CARPET_NUM);
                if (shooter == null) {
                    shooter = new ShooterState(player, carpet);
                    SHOOTERS.put(player.method_5667(), shooter);
                    changed = true;
                } else if (shooter.carpet != carpet) {
                    shooter.carpet = carpet;
                    Arrays.fill(shooter.closedUntilMs, 0L);
                    shooter.misses = 0;
                    changed = true;
                }
            }

            // shooter cannot be null here: with no entry keepRacing is false, so the player either
            // continued above or got an entry in the shooting branch.
            String country = resolveCountry(player);
            if (!Objects.equals(country, shooter.country)) {
                shooter.country = country;
                changed = true;
            }

            int extraAmmo = extraAmmo(player);
            if (extraAmmo != shooter.extraAmmo) {
                shooter.extraAmmo = extraAmmo;
                changed = true;
            }

            // The mask is rebuilt on each sync, so a target that reopens by time alone also counts
            // as a change and is broadcast.
            int closedMask = closedMask(shooter.closedUntilMs, now);
            if (closedMask != shooter.closedMask) {
                shooter.closedMask = closedMask;
                changed = true;
            }
            // Refreshed on each sync; while true, the entry survives leaving the carpet or going
            // offline, and when racing ends the entry is dropped and the player hidden.
            shooter.untilAfterShooting = ManualTimer.isRacing(player);
        }

        // Iterates over a copy of the keys because entries are removed inside the loop; offline
        // players are dropped unless the entry is flagged and they are still racing.
        for (UUID uuid : new ArrayList<>(SHOOTERS.keySet())) {
            if (!online.contains(uuid)) {
                ShooterState shooter = SHOOTERS.get(uuid);
                if (shooter == null || (shooter.untilAfterShooting && ManualTimer.isRacing(uuid))) {
                    continue;
                }
                SHOOTERS.remove(uuid);
                HIDE_UNTIL_OFF_CARPET.remove(uuid);
                changed = true;
            }
        }
        HIDE_UNTIL_OFF_CARPET.removeIf(uuid -> !online.contains(uuid) && !ManualTimer.isRacing(uuid));
        if (changed) {
            broadcast(server);
        }
    }

    public static void onTargetHit(class_3222 player, int targetIndex) {
        // Indexes outside 0..4 are ignored; each valid index is one bit in closedMask.
        if (targetIndex < 0 || targetIndex >= TARGET_COUNT) {
            return;
        }
        // Null when the player is not a visible shooter on a carpet, in which case the hit is
        // dropped.
        ShooterState shooter = getOrCreate(player);
        if (shooter == null) {
            return;
        }
        // Only the deadline is stored and closedMask picks it up at the next sync; e.g. a hit at
        // 1_000 ms keeps the target closed until 61_000 ms.
        shooter.closedUntilMs[targetIndex] = System.currentTimeMillis() + TARGET_REOPEN_MS;
        dirty = true;
    }

    public static void onShotMiss(class_3222 player) {
        ShooterState shooter = getOrCreate(player);
        if (shooter == null) {
            return;
        }
        shooter.misses++;
        dirty = true;
    }

    public static void onAfterShooting(class_3222 player) {
        // Removing the entry and hiding the player together keeps tick() from re-adding them while
        // they are still on the carpet.
        SHOOTERS.remove(player.method_5667());
        dirty = true;
        HIDE_UNTIL_OFF_CARPET.add(player.method_5667());
    }

    public static void sendTo(class_3222 player) {
        send(player, buildPayload());
    }

    public static void reset() {
        SHOOTERS.clear();
        HIDE_UNTIL_OFF_CARPET.clear();
        tickCounter = 0;
        dirty = false;
    }

    private static ShooterState getOrCreate(class_3222 player) {
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode() || !(data.isStand() || data.isProne())) {
            return null;
        }
        if (HIDE_UNTIL_OFF_CARPET.contains(player.method_5667())) {
            return null;
        }
        class_2680 state = player.method_51469().method_8320(player.method_24515());
        if (!state.method_27852(ModBlocks.CARPET)) {
            return null;
        }
        int carpet = state.method_11654(BiathlonCarpetBlock.CARPET_NUM);
        ShooterState existing = SHOOTERS.get(player.method_5667());
        // An entry for another carpet is replaced, so targets and misses start over on this one.
        if (existing != null && existing.carpet == carpet) {
            return existing;
        }
        ShooterState shooter = new ShooterState(player, carpet);
        SHOOTERS.put(player.method_5667(), shooter);
        dirty = true;
        return shooter;
    }

    private static void broadcast(MinecraftServer server) {
        SyncShootingHudPayload payload = buildPayload();
        for (class_3222 player : server.method_3760().method_14571()) {
            send(player, payload);
        }
    }

    private static void send(class_3222 player, SyncShootingHudPayload payload) {
        // Players whose client has not registered the payload channel are skipped.
        if (ServerPlayNetworking.canSend(player, SyncShootingHudPayload.ID)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static SyncShootingHudPayload buildPayload() {
        List<SyncShootingHudPayload.Shooter> list = new ArrayList<>(SHOOTERS.size());
        for (ShooterState shooter : SHOOTERS.values()) {
            list.add(new SyncShootingHudPayload.Shooter(shooter.uuid, shooter.name, shooter.carpet, shooter.closedMask, shooter.misses, shooter.extraAmmo, shooter.country));
        }
        return new SyncShootingHudPayload(list);
    }

    /**
     * Sets bit i for each target still closed at now; e.g. targets 0 and 3 closed give 0b01001 =
     * 9, and a deadline of 0 never counts.
     */
    private static int closedMask(long[] closedUntilMs, long now) {
        int mask = 0;
        for (int i = 0; i < TARGET_COUNT; i++) {
            if (closedUntilMs[i] > now) {
                mask |= 1 << i;
            }
        }
        return mask;
    }

    private static int extraAmmo(class_3222 player) {
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        // Zero unless extra ammo is enabled; otherwise the item count of biathlon stack 4.
        return data != null && data.isExtraAmmoEnabled() ? data.getBiathlonStack(4).method_7947() : 0;
    }

    private static String resolveCountry(class_3222 player) {
        return SiteTeamRegistry.country(player.method_5667());
    }

    private static final class ShooterState {
        final UUID uuid;
        final String name;
        /**
         * Per-target close deadlines in epoch milliseconds; 0 means open.
         */
        final long[] closedUntilMs = new long[TARGET_COUNT];
        int carpet;
        /**
         * Starts empty so that a null or non-empty country from the registry counts as a change on
         * the first sync.
         */
        String country = "";
        int misses;
        int extraAmmo;
        int closedMask;
        boolean untilAfterShooting;

        ShooterState(class_3222 player, int carpet) {
            this.uuid = player.method_5667();
            this.name = player.method_5477().getString();
            this.carpet = carpet;
        }
    }
}
