/*
 * Holds the block's facing as a yaw in degrees and the flag part's roll.
 */
package dead.biathlonity.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11954;

@Environment(EnvType.CLIENT)
public class WindFlagRenderState extends class_11954 {
    public float yawDegrees;
    public float flagRoll;
}
