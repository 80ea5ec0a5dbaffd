// Stand-in for Minecraft's Permission (class_12087): a required op level, and the set a command source holds.
package net.minecraft;

public interface class_12087 {
    record class_12089(class_12094 level) implements class_12087 {
    }

    /** The permissions of a source: an op level that covers every lower level. */
    record Levels(int opLevel) {
        public boolean hasPermission(class_12087 permission) {
            return permission instanceof class_12089 required && opLevel >= required.level().level();
        }
    }
}
