/*
 * Holds the entity's yaw and pitch, copied each frame for orienting the sprite.
 */
package dead.biathlonity.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;

@Environment(EnvType.CLIENT)
public class FireTraceRenderState extends class_10017 {
    public float yaw;
    public float pitch;
}
