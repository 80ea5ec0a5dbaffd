// Stand-in for Minecraft's TitleFadeS2CPacket (class_5905): timing only, shows nothing.
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596 {
    @Override
    public String describe() {
        return null;
    }
}
