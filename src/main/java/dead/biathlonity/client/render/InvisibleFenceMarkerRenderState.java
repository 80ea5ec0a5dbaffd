package dead.biathlonity.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11954;

/** Per-frame render state for the invisible-fence marker — whether it's visible to the local player
 *  (only drawn while holding the fence block item, in either hand). */
@Environment(EnvType.CLIENT)
public class InvisibleFenceMarkerRenderState extends class_11954 {
    /**
     * Starts false and is set only after the block and the held item are checked.
     */
    public boolean visible;
}
