// Stand-in for Minecraft's ParticleStatus.
package net.minecraft.client;

public enum ParticleStatus {
}
