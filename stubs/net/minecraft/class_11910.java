// Stand-in for Minecraft's MouseInput (class_11910): the button and the modifier bits (1 is shift).
package net.minecraft;

public record class_11910(int button, int comp_4797) {
}
