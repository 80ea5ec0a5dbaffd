/*
 * Declares a ski pole item whose settings pass through method_7889(1).
 */
package dead.biathlonity.item;

import net.minecraft.class_1792;

public class SkiPoleItem extends class_1792 {
	public SkiPoleItem(class_1792.class_1793 settings) {
		super(settings.method_7889(1));
	}
}
