// Stand-in for Minecraft's PlayerEntity (class_1657): name, inventory, cooldowns, game mode and messages.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1796 cooldowns = new class_1796();

    protected class_1657(class_1937 world, UUID uuid, String name) {
        // No entity type is passed, unlike Minecraft, where every player has the player type.
        super(null, world);
        this.name = name;
        method_5826(uuid);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.method_5438(inventory.method_67532()) : super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            inventory.method_5447(inventory.method_67532(), stack);
        } else {
            super.method_5673(slot, stack);
        }
    }

    public abstract class_1934 method_68876();

    public boolean method_68878() {
        return method_68876() == class_1934.field_9220;
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    public void method_7318() {
    }

    @Override
    public void method_5773() {
        super.method_5773();
        cooldowns.method_7903();
        method_7318();
    }
}
