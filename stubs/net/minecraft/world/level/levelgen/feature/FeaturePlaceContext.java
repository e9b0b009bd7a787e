// Stand-in for Minecraft's FeaturePlaceContext: where, in which level and with which random and config a feature is placed.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class FeaturePlaceContext<FC extends FeatureConfiguration> {
   private final WorldGenLevel level;
   private final RandomSource random;
   private final BlockPos origin;

   public FeaturePlaceContext(WorldGenLevel level, RandomSource random, BlockPos origin, FC config) {
      this.level = level;
      this.random = random;
      this.origin = origin;
   }

   public WorldGenLevel m_159774_() {
      return level;
   }

   public RandomSource m_225041_() {
      return random;
   }

   public BlockPos m_159777_() {
      return origin;
   }
}
