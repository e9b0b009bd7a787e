// Stand-in for Forge's ForgeRegistries: Forge's handles on the game registries (the same Registry objects).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
   /**
    * These three handles are the vanilla registries themselves, where Forge's are separate
    * ForgeRegistry objects.
    */
   public static final IForgeRegistry<Block> BLOCKS = BuiltInRegistries.f_256975_;
   public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.f_257033_;
   public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.f_256780_;
   public static final IForgeRegistry<MobEffect> MOB_EFFECTS = registry("mob_effect");
   public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = registry("sound_event");
   public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = registry("block_entity_type");
   public static final IForgeRegistry<Feature<?>> FEATURES = registry("worldgen/feature");

   private static <T> IForgeRegistry<T> registry(String name) {
      return Registry.byKey(ResourceKey.m_135788_(new ResourceLocation(name)), null);
   }

   public static final class Keys {
      public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
   }
}
