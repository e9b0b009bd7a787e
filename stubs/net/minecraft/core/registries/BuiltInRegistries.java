// Stand-in for Minecraft's BuiltInRegistries: the game registries the mod reads, filled by registration.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.CatVariant;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
   /**
    * These start empty and hold only what register adds, so a default such as air looks up as null
    * until registered; Minecraft's hold every vanilla entry.
    */
   public static final Registry<Block> f_256975_ = Registry.byKey(Registries.f_256747_, new ResourceLocation("air"));
   public static final Registry<Item> f_257033_ = registry("item", "air");
   public static final Registry<EntityType<?>> f_256780_ = Registry.byKey(Registries.f_256939_, new ResourceLocation("pig"));
   public static final Registry<Enchantment> f_256876_ = registry("enchantment", null);
   public static final Registry<CatVariant> f_256754_ = registry("cat_variant", null);
   public static final Registry<VillagerProfession> f_256735_ = registry("villager_profession", "none");

   private static <T> Registry<T> registry(String name, String defaultId) {
      return Registry.byKey(ResourceKey.m_135788_(new ResourceLocation(name)), defaultId == null ? null : new ResourceLocation(defaultId));
   }
}
