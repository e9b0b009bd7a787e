// Stand-in for Minecraft's Attributes: the vanilla attributes with their defaults and ranges, registered under their ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
   public static final Attribute f_22276_ = register("generic.max_health", 20.0, 1.0, 1024.0);
   public static final Attribute f_22277_ = register("generic.follow_range", 32.0, 0.0, 2048.0);
   public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
   /**
    * Minecraft stores this default as the float 0.7F widened to double, slightly below the exact
    * 0.7 kept here.
    */
   public static final Attribute f_22279_ = register("generic.movement_speed", 0.7, 0.0, 1024.0);
   public static final Attribute f_22281_ = register("generic.attack_damage", 2.0, 0.0, 2048.0);
   public static final Attribute f_22282_ = register("generic.attack_knockback", 0.0, 0.0, 5.0);
   public static final Attribute f_22283_ = register("generic.attack_speed", 4.0, 0.0, 1024.0);
   public static final Attribute f_22284_ = register("generic.armor", 0.0, 0.0, 30.0);
   public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0, 0.0, 20.0);

   static Registry<Attribute> registry() {
      return Registry.byKey(ResourceKey.m_135788_(new ResourceLocation("attribute")), null);
   }

   private static Attribute register(String id, double defaultValue, double min, double max) {
      Attribute attribute = new RangedAttribute("attribute.name." + id, defaultValue, min, max);
      registry().register(new ResourceLocation(id), attribute);
      return attribute;
   }
}
