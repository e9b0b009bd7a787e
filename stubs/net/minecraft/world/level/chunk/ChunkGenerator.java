// Stand-in for Minecraft's ChunkGenerator: handed to structure pieces; the map world generates nothing.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
