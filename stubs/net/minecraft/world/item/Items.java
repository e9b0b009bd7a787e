// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their ids (armour as plain items with their durability, swords and axes with their tier's attack modifiers, rotten flesh with its food).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;

public class Items {
   public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
   public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
   public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
   /**
    * Bread here has no food properties, so it cannot be eaten, unlike Minecraft's bread.
    */
   public static final Item f_42406_ = register("bread", new Item(new Item.Properties()));
   public static final Item f_42412_ = register("arrow", new Item(new Item.Properties()));
   public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
   public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
   public static final Item f_42433_ = register("golden_axe", new AxeItem(Tiers.GOLD, 6.0F, -3.0F, new Item.Properties()));
   public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
   /**
    * A plain item here, while Minecraft's milk bucket is drunk, clears effects and leaves a
    * bucket.
    */
   public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41487_(1)));
   public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().m_41503_(165)));
   public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().m_41503_(240)));
   public static final Item f_42573_ = register("filled_map", new MapItem(new Item.Properties()));
   /**
    * Minecraft's rotten flesh is also flagged as meat; this builder leaves that out.
    */
   public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.1F)
         .m_38762_(new MobEffectInstance(MobEffects.f_19612_, 600, 0), 0.8F).m_38767_())));
   public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
   public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
   public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));

   private static Item register(String path, Item item) {
      BuiltInRegistries.f_257033_.register(new ResourceLocation(path), item);
      return item;
   }
}
