// Stand-in for Minecraft's Feature: a world-gen feature the host places with a context; its config is decoded with the codec.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
   private final Codec<FC> configCodec;

   public Feature(Codec<FC> configCodec) {
      this.configCodec = configCodec;
   }

   public Codec<FC> configCodec() {
      return configCodec;
   }

   public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
