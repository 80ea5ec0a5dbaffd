package dead.biathlonity.server;

import dead.biathlonity.config.BiathlonBalance;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_5134;

/**
 * Утилиты атрибута скорости для игрока в режиме биатлона.
 *
 * <p>При нахождении в режиме биатлона без лыжных палок применяется
 * постоянный модификатор замедления. При экипировке палок модификатор
 * снимается, восстанавливая нормальную скорость.
 */
public final class BiathlonAttributes {

    private BiathlonAttributes() {
    }

    /** Идентификатор модификатора скорости для режима биатлона. */
    public static final class_2960 BIATHLON_SPEED_MODIFIER_ID =
            class_2960.method_60655("biathlonity", "biathlon_speed_penalty");

    /** Модификатор -15% к скорости. */
    private static final class_1322 BIATHLON_SPEED_PENALTY =
            new class_1322(BIATHLON_SPEED_MODIFIER_ID, BiathlonBalance.SPEED_PENALTY_NO_STICKS, class_1322.class_1323.field_6331);

    /**
     * Обновляет скорость игрока в режиме биатлона.
     *
     * @param player   игрок
     * @param hasSticks есть ли у игрока лыжные палки
     */
    public static void updateBiathlonPlayerSpeed(class_1657 player, boolean hasSticks) {
        // Returns early when the player has no movement-speed attribute instance, so there is
        // nothing to add or remove.
        class_1324 speedAttr = player.method_5996(class_5134.field_23719);
        if (speedAttr == null) {
            return;
        }
        if (hasSticks) {
            speedAttr.method_6200(BIATHLON_SPEED_MODIFIER_ID);
        } else if (!speedAttr.method_6196(BIATHLON_SPEED_MODIFIER_ID)) {
            speedAttr.method_26837(BIATHLON_SPEED_PENALTY);
        }
    }

    /**
     * Полный сброс модификаторов скорости биатлона.
     */
    public static void resetBiathlonSpeed(class_1657 player) {
        // Removes by id only, so other speed modifiers on the player stay untouched.
        class_1324 speedAttr = player.method_5996(class_5134.field_23719);
        if (speedAttr != null) {
            speedAttr.method_6200(BIATHLON_SPEED_MODIFIER_ID);
        }
    }
}
