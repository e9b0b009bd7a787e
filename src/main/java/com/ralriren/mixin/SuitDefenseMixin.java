/*
 * Hooks two defence calculations in LivingEntity so that players' armour points and enchantment
 * protection come from SuitDefenses. The armour hook cancels getArmorValue at its head, and only
 * for players that SuitDefenses reports as enabled. The protection hook replaces the single
 * EnchantmentHelper call inside getDamageAfterMagicAbsorb for every player and keeps the vanilla
 * call for all other entities.
 */
package com.ralriren.mixin;

import com.ralriren.common.SuitDefenses;
import com.ralriren.skill.SkillEffects;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({LivingEntity.class})
public abstract class SuitDefenseMixin {
   // While bonded, worn armour items give no armour points; the protection skill adds its own.
   @Inject(
      method = {"getArmorValue"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$suitArmor(CallbackInfoReturnable<Integer> ci) {
      // The cast through Object lets the mixin test its target instance. For non-players and
      // players who aren't enabled, the method returns without a value, so vanilla computes the
      // armour.
      if ((LivingEntity)(Object)this instanceof Player p && SuitDefenses.enabled(p)) {
         ci.setReturnValue(SkillEffects.protectionPoints(p, Mth.m_14107_(SuitDefenses.armorAttribute(p, Attributes.f_22284_))));
      }
   }

   // SuitDefenses.protection falls back to the vanilla sum itself when the player is not bonded.
   @Redirect(
      method = {"getDamageAfterMagicAbsorb"},
      at = @At(
   value = "INVOKE",
   target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;getDamageProtection(Ljava/lang/Iterable;Lnet/minecraft/world/damagesource/DamageSource;)I"
)
   )
   private int ralriren$suitProtection(Iterable<ItemStack> armor, DamageSource source) {
      return (LivingEntity)(Object)this instanceof Player p ? SuitDefenses.protection(p, armor, source) : EnchantmentHelper.m_44856_(armor, source);
   }
}
