// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla tabs the mod fills.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
   private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
   public static final ResourceKey<CreativeModeTab> f_256791_ = key("functional_blocks");
   public static final ResourceKey<CreativeModeTab> f_256968_ = key("ingredients");
   public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");
   public static final ResourceKey<CreativeModeTab> f_256731_ = key("spawn_eggs");

   private static ResourceKey<CreativeModeTab> key(String name) {
      return ResourceKey.m_135785_(REGISTRY, new ResourceLocation(name));
   }
}
