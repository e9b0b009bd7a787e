// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod names, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only six are registered here, unlike Minecraft's full set; soul speed is a plain Enchantment,
 * not its own class.
 */
public class Enchantments {
   public static final Enchantment f_44965_ = register("protection", new ProtectionEnchantment(ProtectionEnchantment.Type.ALL));
   public static final Enchantment f_44966_ = register("fire_protection", new ProtectionEnchantment(ProtectionEnchantment.Type.FIRE));
   public static final Enchantment f_44967_ = register("feather_falling", new ProtectionEnchantment(ProtectionEnchantment.Type.FALL));
   public static final Enchantment f_44968_ = register("blast_protection", new ProtectionEnchantment(ProtectionEnchantment.Type.EXPLOSION));
   public static final Enchantment f_44969_ = register("projectile_protection", new ProtectionEnchantment(ProtectionEnchantment.Type.PROJECTILE));
   public static final Enchantment f_44976_ = register("soul_speed", new Enchantment());

   private static Enchantment register(String path, Enchantment enchantment) {
      BuiltInRegistries.f_256876_.register(new ResourceLocation(path), enchantment);
      return enchantment;
   }
}
