/*
 * Loads or empties the biathlon ammo slots of a player's PlayerData for timed runs: slot 1 holds
 * the rifle with its AMMO component, slot 3 the magazine and slot 4 the extra rounds. Both public
 * methods zero the rifle's loaded ammo first, then write the slots, then call
 * syncBiathlonInventoryIfDirty. A player without PlayerData is skipped.
 */
package dead.biathlonity.timing;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.registry.ModDataComponentTypes;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.relay.ExtraAmmoRules;
import dead.biathlonity.site.SiteRaceController;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** Gives and clears biathlon ammo for timed runs. */
public final class TimingAmmo {

	private TimingAmmo() {
	}

	public static void giveAmmo(class_3222 player) {
		PlayerData data = PlayerDataHandler.getPlayerData(player);
		if (data == null) return;

		// The rifle is emptied so a new run starts with only a fresh magazine, not rounds left
		// from earlier.
		clearRifleAmmo(data);
		data.setBiathlonStack(3, new class_1799(ModItems.RIFLE_MAGAZINE, 1));

		// Relay extra-ammo rules come first, then the active site's rules, then the race mode.
		int extraAmmo = ExtraAmmoRules.current() != null
				? ExtraAmmoRules.currentCount()
				: SiteRaceController.activeRules()
					.map(rules -> rules.extraRounds() ? rules.extraRoundsCount() : 0)
					.orElse(BiathlonConfig.getRaceMode() == RaceMode.RELAY ? 3 : 0);
		// Example: in relay mode with no relay rules and no active site rules the count is 3; an
		// active site with extraRounds false gives 0, even in relay mode.
		if (extraAmmo > 0) {
			data.setBiathlonStack(4, new class_1799(ModItems.EXTRA_AMMO, extraAmmo));
		} else {
			// A zero count still overwrites slot 4, so extra rounds left from a previous run are
			// removed.
			data.setBiathlonStack(4, class_1799.field_8037);
		}
		BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
	}

	public static void clearAmmo(class_3222 player) {
		PlayerData data = PlayerDataHandler.getPlayerData(player);
		if (data == null) return;
		clearRifleAmmo(data);
		data.setBiathlonStack(3, class_1799.field_8037);
		data.setBiathlonStack(4, class_1799.field_8037);
		BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
	}

	private static void clearRifleAmmo(PlayerData data) {
		class_1799 rifle = data.getBiathlonStack(1);
		// Returns early when method_7960 is true or the AMMO component is already 0 (absent counts
		// as 0), so the inventory is only marked changed on a real change.
		if (rifle.method_7960()
				|| rifle.method_58695(ModDataComponentTypes.AMMO, 0) == 0) return;
		rifle.method_57379(ModDataComponentTypes.AMMO, 0);
		data.markBiathlonInventoryChanged();
	}
}
