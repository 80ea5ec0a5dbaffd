/*
 * Builds the wind flag's part tree on a 32 by 32 texture: a stand part pivoted at y 24 holding a
 * pole and a crossbar, and a flag part under it pivoted at y -18.5 relative to the stand, with two
 * rope parts tilted by plus and minus 0.7854 radians. create bakes this tree into the root part
 * that WindFlagRenderer searches by the STAND and FLAG names.
 */
package dead.biathlonity.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

@Environment(value=EnvType.CLIENT)
public final class WindFlagModel {
    public static final int TEXTURE_WIDTH = 32;
    public static final int TEXTURE_HEIGHT = 32;
    /**
     * These names are the keys WindFlagRenderer uses to reach the flag part, so they must match
     * the names given to the parts below.
     */
    public static final String STAND = "stand";
    public static final String FLAG = "flag";

    private WindFlagModel() {
    }

    public static class_630 create() {
        return WindFlagModel.createTexturedModelData().method_32109();
    }

    public static class_5607 createTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 root = modelData.method_32111();
        class_5610 stand = root.method_32117(STAND, class_5606.method_32108().method_32101(24, 0).method_32097(-0.5f, -19.0f, -8.0f, 1.0f, 19.0f, 1.0f).method_32101(14, 0).method_32097(-0.5f, -19.5f, -7.5f, 1.0f, 1.0f, 8.0f), class_5603.method_32090(0.0f, 24.0f, 0.0f));
        // The flag's second cuboid has zero width in x, making a flat 10 by 5 sheet; since its
        // pivot sits near the top of the 19-unit pole, rolling this part swings the sheet and both
        // ropes about that point.
        class_5610 flag = stand.method_32117(FLAG, class_5606.method_32108().method_32101(2, 1).method_32097(-0.5f, 0.0f, -0.5f, 1.0f, 2.0f, 1.0f).method_32101(0, 17).method_32097(0.0f, 4.125f, -2.5f, 0.0f, 10.0f, 5.0f), class_5603.method_32090(0.0f, -18.5f, 0.0f));
        flag.method_32117("rightrope", class_5606.method_32108().method_32101(1, 0).method_32100(-0.5f, -0.75f, 0.25f, 1.0f, 3.0f, 1.0f, true), class_5603.method_32091(0.0f, 3.0f, 0.0f, 0.7854f, 0.0f, 0.0f));
        flag.method_32117("leftrope", class_5606.method_32108().method_32101(2, 1).method_32097(-0.5f, -0.75f, -1.25f, 1.0f, 3.0f, 1.0f), class_5603.method_32091(0.0f, 3.0f, 0.0f, -0.7854f, 0.0f, 0.0f));
        return class_5607.method_32110(modelData, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
