// Stand-in for Fabric API's PacketSender: handed to join listeners, unused by this mod.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
