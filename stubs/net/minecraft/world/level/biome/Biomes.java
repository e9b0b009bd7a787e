// Stand-in for Minecraft's Biomes: the vanilla biome keys the mod names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
   public static final ResourceKey<Biome> f_220594_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("deep_dark"));
}
