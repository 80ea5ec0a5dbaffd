package dead.biathlonity.client.render;

import dead.biathlonity.block.CheckpointMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1047;
import net.minecraft.class_11954;
import net.minecraft.class_2960;

/** Per-frame render state for the checkpoint ghost — the block's mode, its preview texture, and whether
 *  it's visible to the local player (only drawn while holding the checkpoint or the wrench). */
@Environment(EnvType.CLIENT)
public class CheckpointGhostRenderState extends class_11954 {
    /**
     * Defaults to START with the missing-texture sprite so a state that was never extracted still
     * holds a usable mode and texture.
     */
    public CheckpointMode mode = CheckpointMode.START;
    public class_2960 texture = class_1047.method_4539();
    /**
     * Starts false, so nothing is drawn until extraction has checked the block and the held items.
     */
    public boolean visible;
}
