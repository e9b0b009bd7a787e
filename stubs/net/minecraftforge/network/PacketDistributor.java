// Stand-in for Forge's PacketDistributor.
package net.minecraftforge.network;

public class PacketDistributor {
}
