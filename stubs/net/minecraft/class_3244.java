// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): hands what a player sees to the host.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_3244 {
    /** Where the lines a player sees go; the host prints them. */
    public static BiConsumer<class_3222, String> output = (player, line) ->
            System.out.println("[" + player.method_5477().getString() + "] " + line);

    public final class_3222 field_14140;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    public void method_14364(class_2596 packet) {
        String line = packet.describe();
        if (line != null) output.accept(field_14140, line);
    }
}
