// Stand-in for Minecraft's Climate: only the noise sampler type, passed through to biome resolvers.
package net.minecraft.world.level.biome;

public class Climate {
   public static class Sampler {
   }
}
