/*
 * Lets a player for whom method_68878 is true edit track blocks by using this item on them. A
 * CHECKPOINT moves to its next CheckpointMode, a CARPET steps its number through 1 to 25, and a
 * BIATHLON_TARGET advances its unit number and spreads it along its row through TrackEditor. Edits
 * are applied only where method_8608 is false, while the WRENCH sound plays on both branches.
 */
package dead.biathlonity.item;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.BiathlonTargetBlock;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.block.TrackEditor;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModSounds;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3419;

public class WrenchItem extends class_1792 {
	public WrenchItem(class_1792.class_1793 settings) {
		super(settings.method_7889(1));
	}

	/**
	 * Steps a number down within 1 to 25 and wraps around, so 5 gives 4 and any value at or below
	 * 1 gives 25.
	 */
	public static int previousNumber(int current) {
		return current <= 1 ? 25 : current - 1;
	}

	@Override
	public class_1269 method_7884(class_1838 context) {
		class_1937 world = context.method_8045();
		class_2338 pos = context.method_8037();
		class_2680 state = world.method_8320(pos);
		class_1657 player = context.method_8036();
		if (player == null) {
			return class_1269.field_5811;
		}

		// チェックポイント回転
		if (state.method_27852(ModBlocks.CHECKPOINT)) {
			// For other players a checkpoint returns field_5811 at once, while carpets and targets
			// fall through to the superclass.
			if (!player.method_68878()) return class_1269.field_5811;
			if (!world.method_8608()) {
				CheckpointMode next = state.method_11654(BiathlonCheckpointBlock.MODE).next();
				TrackEditor.setCheckpointChain(world, pos, next);
			}
			world.method_8396(null, pos, ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
			return class_1269.field_5812;
		}

		// カーペット番号
		if (state.method_27852(ModBlocks.CARPET) && player.method_68878()) {
			if (!world.method_8608()) {
				// The forward counterpart of previousNumber: 7 becomes 8 and 25 wraps to 1.
				int next = (state.method_11654(BiathlonCarpetBlock.CARPET_NUM) % 25) + 1;
				TrackEditor.setCarpetNumber(world, pos, state, next);
			}

			world.method_8396(null, pos, ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
			return class_1269.field_5812;
		}

		// --- ターゲット番号変更 & 連動設定 ---
		if (state.method_27852(ModBlocks.BIATHLON_TARGET) && player.method_68878()) {
			// The unit number is advanced on both branches so that targetValue is known for the
			// message and sound, but only the branch where method_8608 is false writes it with
			// method_8501.
			state = state.method_28493(BiathlonTargetBlock.TARGET_UNIT_NUM);
			int targetValue = state.method_11654(BiathlonTargetBlock.TARGET_UNIT_NUM);

			if (!world.method_8608()) {
				class_2350 facing = state.method_11654(class_2383.field_11177);
				class_2350 right = facing.method_10170();

				world.method_8501(pos, state);
				// The chain is updated from pos along method_10170 of the facing and along the
				// opposite direction, so the whole row takes the new number.
				TrackEditor.updateChain(world, pos, right, targetValue);
				TrackEditor.updateChain(world, pos, right.method_10153(), targetValue);
				player.method_7353(class_2561.method_43469("wrench.chain_update", targetValue), true);
			}

			world.method_43128(null, pos.method_10263(), pos.method_10264(), pos.method_10260(), ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
			return class_1269.field_5812;
		}

		return super.method_7884(context);
	}
}
