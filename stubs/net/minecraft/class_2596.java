// Stand-in for Minecraft's Packet (class_2596): what the network handler sends a player.
package net.minecraft;

public interface class_2596 {
    /** What the player sees of this packet, one line, or null for nothing. */
    String describe();
}
