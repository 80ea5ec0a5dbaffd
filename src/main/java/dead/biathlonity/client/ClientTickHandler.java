/*
 * On each client tick, this advances the client wind state. It also shows a block's biathlon
 * setting on the action bar when the crosshair rests on that block and the player holds the wrench
 * in either hand. The setting is the checkpoint mode, the target unit number or the carpet number.
 */
package dead.biathlonity.client;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.BiathlonTargetBlock;
import dead.biathlonity.client.state.WindClientState;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

@Environment(EnvType.CLIENT)
public final class ClientTickHandler {

  private ClientTickHandler() {
  }

  public static void register() {
    ClientTickEvents.END_CLIENT_TICK.register(ClientTickHandler::onClientTick);
  }

  private static void onClientTick(class_310 client) {
    // Both a player and a world are required. Without them, for example before joining, the whole
    // tick is skipped, including the wind update.
    if (client.field_1724 == null || client.field_1687 == null) return;
    WindClientState.tick();
    showWrenchInfo(client);
  }

  private static void showWrenchInfo(class_310 client) {
    // Only block hits qualify; an entity hit or a miss leaves the action bar untouched.
    if (!(client.field_1765 instanceof class_3965 hit)) return;
    class_1657 player = client.field_1724;
    if (!player.method_68878()) return;
    if (!player.method_6047().method_31574(ModItems.WRENCH)
        && !player.method_6079().method_31574(ModItems.WRENCH)) return;
    class_2680 state = client.field_1687.method_8320(hit.method_17777());
    if (state.method_27852(ModBlocks.CHECKPOINT)) {
      // Passing true sends the text to the action bar instead of chat. Because it is resent every
      // tick while the player looks at the block, the line stays current rather than piling up.
      player.method_7353(
          class_2561.method_43470(state.method_11654(BiathlonCheckpointBlock.MODE).name()),
          true
      );
    } else if (state.method_27852(ModBlocks.BIATHLON_TARGET)) {
      // The translatable key takes the block property value as its argument. Blocks other than
      // these three are ignored.
      player.method_7353(
          class_2561.method_43469("wrench.unit_number", state.method_11654(BiathlonTargetBlock.TARGET_UNIT_NUM)),
          true
      );
    } else if (state.method_27852(ModBlocks.CARPET)) {
      player.method_7353(
          class_2561.method_43469("wrench.carpet_number", state.method_11654(BiathlonCarpetBlock.CARPET_NUM)),
          true
      );
    }
  }
}
