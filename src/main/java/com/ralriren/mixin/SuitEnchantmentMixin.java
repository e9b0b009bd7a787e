package com.ralriren.mixin;

import com.ralriren.common.SuitDefenses;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({EnchantmentHelper.class})
public abstract class SuitEnchantmentMixin {
   // While bonded, a level is the skill's level or the highest left on the equipment once vanilla
   // enchantments are stripped from the armour, whichever is higher.
   @Inject(
      method = {"getEnchantmentLevel"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private static void ralriren$suitLevel(Enchantment enchantment, LivingEntity entity, CallbackInfoReturnable<Integer> ci) {
      if (entity instanceof Player p && SuitDefenses.enabled(p)) {
         int level = SuitDefenses.level(p, enchantment);
         for (ItemStack stack : SuitDefenses.effectsEquipment(p)) {
            level = Math.max(level, EnchantmentHelper.m_44843_(enchantment, stack));
         }

         ci.setReturnValue(level);
      }
   }
}
