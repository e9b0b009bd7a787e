// Stand-in for Minecraft's Enchantment: an enchantment, offering no damage protection unless a subclass says so.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;

public class Enchantment {
   public int m_7205_(int level, DamageSource source) {
      return 0;
   }
}
