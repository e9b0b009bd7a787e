// Stand-in for Minecraft's ProtectionEnchantment: protection points per level against its kind of damage, none against damage that bypasses invulnerability.
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public class ProtectionEnchantment extends Enchantment {
   public final Type f_45124_;

   /**
    * Unlike Minecraft's constructor, which also takes a rarity and the equipment slots, this
    * stub's takes and keeps only the protection type.
    */
   public ProtectionEnchantment(Type type) {
      this.f_45124_ = type;
   }

   @Override
   public int m_7205_(int level, DamageSource source) {
      if (source.m_269533_(DamageTypeTags.f_268738_)) return 0;
      return f_45124_.tag == null ? level : source.m_269533_(f_45124_.tag) ? level * f_45124_.weight : 0;
   }

   public enum Type {
      ALL(null, 1), FIRE(DamageTypeTags.f_268745_, 2), FALL(DamageTypeTags.f_268549_, 3), EXPLOSION(DamageTypeTags.f_268415_, 2), PROJECTILE(DamageTypeTags.f_268524_, 2);

      private final TagKey<DamageType> tag;
      private final int weight;

      Type(TagKey<DamageType> tag, int weight) {
         this.tag = tag;
         this.weight = weight;
      }
   }
}
