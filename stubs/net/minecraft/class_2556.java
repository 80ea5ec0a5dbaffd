// Stand-in for Minecraft's MessageType (class_2556): only its parameters, handed to chat listeners.
package net.minecraft;

public final class class_2556 {
    private class_2556() {
    }

    /** Parameters (class_7602): the sender's name as shown. */
    public record class_7602(class_2561 name) {
    }
}
