// Stand-in for Minecraft's PermissionLevel (class_12094): the op levels this mod names.
package net.minecraft;

public enum class_12094 {
    field_63198(2), // game masters
    field_63200(4); // owners

    private final int level;

    class_12094(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
