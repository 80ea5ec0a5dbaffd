/*
 * Lets a player point the wand at a biathlon target, by clicking a block or by aiming through the
 * air, and passes the target found near that point to TrackEditor.openTargetChain on the server.
 * Both use paths share findTarget, which takes the block that was hit if it is a target and
 * otherwise searches around the hit point.
 */
package dead.biathlonity.item;

import dead.biathlonity.block.TrackEditor;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.registry.ModBlocks;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class ClearWandItem extends class_1792 {
    // How far from the hit point a target block is still picked up
    private static final double TARGET_SEARCH_RADIUS = BiathlonBalance.CLEAR_WAND_SEARCH_RADIUS;

    public ClearWandItem(class_1792.class_1793 settings) {
        // Stack size is limited to one.
        super(settings.method_7889(1));
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1657 player = context.method_8036();
        // Without a player, or when the player check fails, the use passes without acting.
        if (player == null || !player.method_68878()) {
            return class_1269.field_5811;
        }

        class_1937 world = context.method_8045();
        class_2338 targetPos = findTarget(
                world,
                context.method_8037(),
                context.method_17698()
        );
        if (targetPos == null) {
            return class_1269.field_5811;
        }
        // The client confirms only after finding a target in its own world; the chain is opened on
        // the server.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        TrackEditor.openTargetChain(world, targetPos);
        return class_1269.field_5812;
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        if (!player.method_68878()) {
            return class_1269.field_5811;
        }
        // The client returns success before any raycast; the ray and the search run only on the
        // server.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        class_243 startPos = player.method_33571();
        // The ray runs from the player's eye position along the look direction for the configured
        // range.
        class_243 endPos = startPos.method_1019(class_243.method_1030(player.method_36455(), player.method_36454()).method_1021(BiathlonBalance.CLEAR_WAND_RANGE));
        class_3965 hitResult = world.method_17742(new class_3959(
                startPos,
                endPos,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
        ));
        // Only a block hit continues; a ray that hits no block passes.
        if (hitResult.method_17783() != class_239.class_240.field_1332) {
            return class_1269.field_5811;
        }

        class_2338 targetPos = findTarget(
                world,
                hitResult.method_17777(),
                hitResult.method_17784()
        );
        if (targetPos == null) {
            return class_1269.field_5811;
        }

        TrackEditor.openTargetChain(world, targetPos);
        return class_1269.field_5812;
    }

    private static class_2338 findTarget(class_1937 world, class_2338 hitBlockPos, class_243 hitPos) {
        if (world.method_8320(hitBlockPos).method_27852(ModBlocks.BIATHLON_TARGET)) {
            return hitBlockPos;
        }

        // The cube reaches one cell past the rounded-up radius because the hit point can lie
        // anywhere inside its own block; e.g. a radius of 2.5 scans offsets -4..4, 729 cells.
        int radius = (int) Math.ceil(TARGET_SEARCH_RADIUS) + 1;
        class_2338 center = class_2338.method_49638(hitPos);
        class_2338 nearest = null;
        // Starting at the radius squared rejects targets whose block centers are farther than the
        // radius from the hit point.
        double bestDistanceSq = TARGET_SEARCH_RADIUS * TARGET_SEARCH_RADIUS;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    if (!state.method_27852(ModBlocks.BIATHLON_TARGET)) {
                        continue;
                    }
                    double distanceSq = class_243.method_24953(pos).method_1025(hitPos);
                    // With <=, an equal distance goes to the cell scanned later.
                    if (distanceSq <= bestDistanceSq) {
                        bestDistanceSq = distanceSq;
                        nearest = pos;
                    }
                }
            }
        }
        // Null when no target's block center lies within the radius.
        return nearest;
    }
}
