// Stand-in for Minecraft's AbstractBlock (class_4970): the settings and the overridable block behaviour this mod uses.
package net.minecraft;

public abstract class class_4970 {
    /** settings */
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** getOutlineShape: a full cube, empty for air. */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.air ? class_259.method_1077() : class_259.method_1073();
    }

    /** getCollisionShape: the outline, or empty for blocks without collision. */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, world, pos, context) : class_259.method_1077();
    }

    /** getRenderType (compile-only) */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** scheduledTick: runs when a tick scheduled for this block at pos falls due. */
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    /** Settings (class_2251): only collision, air and replaceability have an effect here. */
    public static class class_2251 {
        boolean collidable = true;
        boolean air;
        boolean replaceable;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** noCollision */
        public class_2251 method_9634() {
            collidable = false;
            return this;
        }

        /** air (also replaceable) */
        public class_2251 method_26250() {
            air = true;
            replaceable = true;
            return this;
        }

        /** nonOpaque */
        public class_2251 method_22488() {
            return this;
        }

        /** strength(hardness, resistance) */
        public class_2251 method_9629(float hardness, float resistance) {
            return this;
        }

        /** dropsNothing */
        public class_2251 method_42327() {
            return this;
        }

        /** solid */
        public class_2251 method_51369() {
            return this;
        }

        /** sounds */
        public class_2251 method_9626(class_2498 soundGroup) {
            return this;
        }

        /** pistonBehavior */
        public class_2251 method_50012(class_3619 behavior) {
            return this;
        }

        /** registryKey */
        public class_2251 method_63500(class_5321<class_2248> key) {
            return this;
        }
    }
}
