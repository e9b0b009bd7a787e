// Stand-in for Minecraft's Biome: a registry value; the map world keeps no climate settings.
package net.minecraft.world.level.biome;

public class Biome {
}
