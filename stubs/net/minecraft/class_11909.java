// Stand-in for Minecraft's Click (class_11909): a mouse click at a position.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    /** button */
    public int method_74245() {
        return comp_4800.button();
    }
}
