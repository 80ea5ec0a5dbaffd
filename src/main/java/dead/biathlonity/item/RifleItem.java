/*
 * Implements a biathlon rifle that keeps its loaded rounds in the AMMO data component on the
 * stack. method_7836 only adjusts sway when method_8608 is true, and calls shoot otherwise. shoot
 * checks the hand, the off-hand, the cooldown, biathlon mode, zoom and transition state, then
 * spends one round and ray-casts along a wind-deflected look vector. A matching target block is
 * closed and the result is reported to ManualTimer and ShootingHudManager, and a FireTraceEntity
 * marks any block hit. The static reload methods refill an empty rifle from biathlon inventory
 * slot 3, or load one round from slot 4, and resync that inventory.
 */
package dead.biathlonity.item;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.BiathlonTargetBlock;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.entity.FireTraceEntity;
import dead.biathlonity.entity.FireTraceRotation;
import dead.biathlonity.hud.ShootingHudManager;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModDataComponentTypes;
import dead.biathlonity.registry.ModEntities;
import dead.biathlonity.registry.ModSounds;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.wind.WindManager;

import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class RifleItem extends class_1792 {
	/**
	 * Distance the trace is pushed out along the hit face's normal, so it sits off the block
	 * surface; spawnTrace uses it for every face except the front of a closed target.
	 */
	private static final double TRACE_SURFACE_OFFSET = 0.01;
	/**
	 * Offset for a trace on the facing side of a closed target; zero leaves the trace exactly at
	 * the hit point.
	 */
	private static final double TRACE_CLOSED_TARGET_OFFSET = 0.0;

	public RifleItem(class_1792.class_1793 settings) {
		// Settings pass through method_7889(1) before reaching the superclass, as SkiPoleItem and
		// WrenchItem also do.
		super(settings.method_7889(1));
	}

	@Override
	public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);

		// This is the same method_7357() tracker that shoot fills with RIFLE_COOLDOWN_TICKS, so a
		// press during that period does nothing on either branch.
		if (player.method_7357().method_7904(stack)) return class_1269.field_5811;
		// The method_8608 branch only changes sway and never spends ammo; the other branch runs
		// shoot, which repeats the checks and decides the round and the hit.
		if (world.method_8608()) {
			PlayerData data = PlayerDataHandler.getPlayerData(player);
			if (data == null || !data.isBiathlonMode()) return class_1269.field_5811;
			// Stress 3.0 and the recoil tick are set only when zoomed with at least one round,
			// following shoot's zoom and ammo gates.
			if (data.isInZoom() && stack.method_58695(ModDataComponentTypes.AMMO, 0) > 0) {
				data.getSwayContext().setShootingStress(3.0);
				data.getSwayContext().setRecoilTick(BiathlonBalance.SWAY_RECOIL_TICKS);
			}
		} else {
			this.shoot(world, player, hand);
		}

		// Returns field_5811 on every path, including after a shot.
		return class_1269.field_5811;
	}

	@Override
	public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent, Consumer<class_2561> textConsumer, class_1836 type) {
		// Missing AMMO reads as 0. The line shows the count against RIFLE_MAGAZINE_CAPACITY,
		// coloured field_1060 above zero and field_1061 at zero, before the superclass adds its
		// own lines.
		int ammo = stack.method_58695(ModDataComponentTypes.AMMO, 0);
		textConsumer.accept(class_2561.method_43469("rifle.ammo_count", ammo, BiathlonBalance.RIFLE_MAGAZINE_CAPACITY).method_27692(ammo > 0 ? class_124.field_1060 : class_124.field_1061));
		super.method_67187(stack, context, displayComponent, textConsumer, type);
	}

	/**
	 * 弾数変化や腕振りアニメーションのたびにアイテム差し替え扱いにならないように、
	 * 構成要素の更新時はレンダーリセットを要求しない。
	 */
	@Override
	public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
		return false;
	}

	/**
	 * Each guard returns silently except the empty-magazine case; the round is spent and the
	 * cooldown set before the ray-cast, so a shot that hits nothing still costs ammo and time.
	 */
	private void shoot(class_1937 world, class_1657 player, class_1268 hand) {
		// Only field_5808 may fire and method_6079 must be empty, so the rifle is then read from
		// method_6047 rather than through hand.
		if (hand != class_1268.field_5808) return;
		if (!player.method_6079().method_7960()) return;
		class_1799 rifleStack = player.method_6047();
		// Re-checks the cooldown against the method_6047 stack, the one this method spends from.
		if (player.method_7357().method_7904(rifleStack)) return;

		PlayerData playerData = PlayerDataHandler.getPlayerData(player);
		if (playerData == null || !playerData.isBiathlonMode()) return;
		if (!playerData.isInZoom()) return;

		// 遷移時間中は射撃させない
		if (playerData.isTransitioning()) return;

		// 弾数チェック・消費処理
		int currentAmmo = rifleStack.method_58695(ModDataComponentTypes.AMMO, 0);
		// An empty magazine plays RIFLE_EMPTY and shows a message without setting a cooldown, so
		// every further press repeats the click.
		if (currentAmmo <= 0) {
			player.method_7353(class_2561.method_43471("message.biathlonity.no_ammo").method_27692(class_124.field_1061), true);
			world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.RIFLE_EMPTY, class_3419.field_15248, 1.0F, 1.0F);
			return;
		}
		currentAmmo--;
		rifleStack.method_57379(ModDataComponentTypes.AMMO, currentAmmo);
		// markBiathlonInventoryChanged sets the dirty state that syncBiathlonInventoryIfDirty
		// tests, so the new count reaches a class_3222 player at once.
		if (player instanceof class_3222 serverPlayer && playerData.isBiathlonMode()) {
			playerData.markBiathlonInventoryChanged();
			BiathlonSync.syncBiathlonInventoryIfDirty(serverPlayer, playerData);
		}

		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.RIFLE_SHOOT, class_3419.field_15248, 1.0F, 1.0F);
		world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.RIFLE_BOLT, class_3419.field_15248, 1.0F, 1.0F);
		// 射撃時にクールタイム
		player.method_7357().method_62835(rifleStack, BiathlonBalance.RIFLE_COOLDOWN_TICKS);

		// レイキャスト
		class_243 startPos = player.method_33571();
		// Wind is added only to the second angle, from method_36454, while the first angle from
		// method_36455 is unchanged; a deviation of 0.5 turns 90 into 90.5.
		class_243 lookVec = class_243.method_1030(player.method_36455(), player.method_36454() + (float) WindManager.deviationDegrees());
		// The ray ends at RIFLE_RANGE times the look vector past the start point, which bounds how
		// far a shot can reach.
		class_243 endPos = startPos.method_1019(lookVec.method_1021(BiathlonBalance.RIFLE_RANGE));

		class_3959 context = new class_3959(startPos, endPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
		class_3965 hitResult = world.method_17742(context);

		// Records whether this shot closed a target; it decides both the miss report and the trace
		// offset.
		boolean closedTarget = false;
		if (hitResult.method_17783() == class_239.class_240.field_1332) {
			class_2338 blockPos = hitResult.method_17777();
			class_2680 hitBlockState = world.method_8320(blockPos);
			// The block at method_24515 sets the shooter's lane: a CARPET gives its CARPET_NUM and
			// anything else gives 0, which the carpetNumber > 0 test always rejects.
			class_2680 feetBlockState = world.method_8320(player.method_24515());
			int carpetNumber = feetBlockState.method_27852(ModBlocks.CARPET) ? feetBlockState.method_11654(BiathlonCarpetBlock.CARPET_NUM) : 0;

			// A hit counts only on an open BIATHLON_TARGET whose field_12481 is the opposite of
			// the player's method_5735 and whose TARGET_UNIT_NUM equals the carpet number;
			// standing on carpet 4, only unit 4 can be closed.
			if (hitBlockState.method_27852(ModBlocks.BIATHLON_TARGET) && !hitBlockState.method_11654(BiathlonTargetBlock.CLOSED)
					&& player.method_5735().method_10153() == hitBlockState.method_11654(class_2741.field_12481)
					&& carpetNumber > 0 && hitBlockState.method_11654(BiathlonTargetBlock.TARGET_UNIT_NUM) == carpetNumber) {
				class_243 loc = hitResult.method_17784();
				// Each stance has its own bounds check on the exact hit location, and a player for
				// whom neither isProne nor isStand holds cannot hit.
				boolean hitProne = playerData.isProne() && BiathlonTargetBlock.checkInBoundsProne(hitBlockState, blockPos, loc);
				boolean hitStand = playerData.isStand() && BiathlonTargetBlock.checkInBoundsStand(hitBlockState, blockPos, loc);

				if (hitProne || hitStand) {
					// With CLOSED set, a later shot at the same block fails the open test for as
					// long as it stays closed.
					world.method_8501(blockPos, hitBlockState.method_11657(BiathlonTargetBlock.CLOSED, true));
					world.method_8396(null, blockPos, ModSounds.HIT_TARGET, class_3419.field_15245, 4.0F, 1.0F);
					if (hitBlockState.method_26204() instanceof BiathlonTargetBlock targetBlock) {
						targetBlock.startCountdown(world, blockPos);
					}
					if (player instanceof class_3222 hitPlayer) {
						// The target's index in its row goes to both ManualTimer and
						// ShootingHudManager, so they record the same target.
						int targetIndex = BiathlonTargetBlock.chainIndexFromLeft(world, blockPos, hitBlockState);
						ManualTimer.onTargetHit(hitPlayer, blockPos, targetIndex);
						ShootingHudManager.onTargetHit(hitPlayer, targetIndex);
					}
					closedTarget = true;
				}
			}

			// A trace is spawned for any block hit in a class_3218, target or not; a ray that hits
			// no block leaves no trace.
			if (world instanceof class_3218 serverWorld) {
				spawnTrace(serverWorld, hitResult, hitBlockState, closedTarget);
			}
		}
		// Anything that did not close a target counts as a miss, including no block hit, a wrong
		// lane or stance, or a target that was already closed.
		if (!closedTarget && player instanceof class_3222 serverPlayer) {
			ShootingHudManager.onShotMiss(serverPlayer);
		}
	}

	/**
	 * state was read before the hit, so closedTarget supplies any closure made by this shot. Only
	 * a hit on the face equal to a closed target's field_12481 gets zero offset; every other face
	 * or block gets TRACE_SURFACE_OFFSET along the face normal.
	 */
	private static void spawnTrace(class_3218 world, class_3965 hit, class_2680 state, boolean closedTarget) {
		class_2350 side = hit.method_17780();
		boolean target = state.method_27852(ModBlocks.BIATHLON_TARGET);
		boolean closedAfter = target && (state.method_11654(BiathlonTargetBlock.CLOSED) || closedTarget);
		boolean closedFront = target && closedAfter && side == state.method_11654(class_2741.field_12481);
		double offset = closedFront ? TRACE_CLOSED_TARGET_OFFSET : TRACE_SURFACE_OFFSET;

		FireTraceEntity trace = new FireTraceEntity(ModEntities.FIRE_TRACE, world);
		// Position is the hit point plus the face normal times offset, and both rotations come
		// from FireTraceRotation for the same face.
		trace.method_33574(hit.method_17784().method_1019(class_243.method_24954(side.method_62675()).method_1021(offset)));
		trace.method_36456(FireTraceRotation.yawFor(side));
		trace.method_36457(FireTraceRotation.pitchFor(side));
		world.method_8649(trace);
	}

	/**
	 * Refills only an empty rifle held in method_6047 by a player in biathlon mode: one item
	 * leaves biathlon slot 3 and AMMO becomes RIFLE_MAGAZINE_CAPACITY. A partly filled magazine is
	 * never topped up.
	 */
	public static void reload(class_3222 player) {
		class_1799 stack = player.method_6047();
		if (!(stack.method_7909() instanceof RifleItem)) return;

		int currentAmmo = stack.method_58695(ModDataComponentTypes.AMMO, 0);
		if (currentAmmo > 0) return;

		PlayerData data = PlayerDataHandler.getPlayerData(player);
		if (data == null || !data.isBiathlonMode()) return;

		// Slot 3 holds the magazines; when it is empty, only the no-ammo message is shown and
		// nothing changes.
		class_1799 magazines = data.getBiathlonStack(3);
		if (magazines.method_7960()) {
			player.method_7353(class_2561.method_43471("message.biathlonity.no_ammo").method_27692(class_124.field_1061), true);
			return;
		}

		// The magazine is spent before the ammo is granted, then the inventory is marked changed
		// so that the sync sends it.
		magazines.method_7934(1);
		stack.method_57379(ModDataComponentTypes.AMMO, BiathlonBalance.RIFLE_MAGAZINE_CAPACITY);
		data.markBiathlonInventoryChanged();
		BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
		player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.RIFLE_RELOAD, class_3419.field_15248, 1.0F, 1.0F);
		player.method_7353(class_2561.method_43471("message.biathlonity.reloaded").method_27692(class_124.field_1060), true);
	}

	/**
	 * Fallback for an empty rifle when extra ammo is enabled and slot 3 is empty: one item from
	 * slot 4 loads a single round, which ManualTimer.countExtraAmmo records. Unlike reload, every
	 * failed check returns without a message.
	 */
	public static void reloadExtraAmmo(class_3222 player) {
		class_1799 stack = player.method_6047();
		if (!(stack.method_7909() instanceof RifleItem)) return;

		int currentAmmo = stack.method_58695(ModDataComponentTypes.AMMO, 0);
		if (currentAmmo > 0) return;

		PlayerData data = PlayerDataHandler.getPlayerData(player);
		if (data == null || !data.isBiathlonMode() || !data.isExtraAmmoEnabled()) return;

		// Extra rounds are refused while any magazine remains in slot 3, leaving that case to
		// reload.
		if (!data.getBiathlonStack(3).method_7960()) return;

		class_1799 extra = data.getBiathlonStack(4);
		if (extra.method_7960()) return;

		extra.method_7934(1);
		stack.method_57379(ModDataComponentTypes.AMMO, 1);
		ManualTimer.countExtraAmmo(player);
		data.markBiathlonInventoryChanged();
		BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
		player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), ModSounds.RIFLE_RELOAD, class_3419.field_15248, 1.0F, 1.0F);
		player.method_7353(class_2561.method_43471("message.biathlonity.reloaded").method_27692(class_124.field_1060), true);
	}
}
