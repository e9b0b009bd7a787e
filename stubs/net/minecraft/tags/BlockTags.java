// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
   public static final TagKey<Block> f_13029_ = tag("sand");
   public static final TagKey<Block> f_13035_ = tag("leaves");
   public static final TagKey<Block> f_13061_ = tag("base_stone_overworld");
   public static final TagKey<Block> f_13062_ = tag("base_stone_nether");
   public static final TagKey<Block> f_13076_ = tag("fire");
   public static final TagKey<Block> f_144274_ = tag("dirt");

   private static TagKey<Block> tag(String name) {
      return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
   }
}
