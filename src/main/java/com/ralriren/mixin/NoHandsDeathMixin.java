/*
 * Hooks Forge's living-death hook twice so NoHandsCanHold can hold off a server player's death.
 * Returning true from onLivingDeath tells Forge the death is cancelled. The head hook does this
 * when the ability is active and trigger succeeds. The return hook tries again after Forge has let
 * the death through.
 */
package com.ralriren.mixin;

import com.ralriren.common.NoHandsCanHold;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(
   value = {ForgeHooks.class},
   remap = false
)
public abstract class NoHandsDeathMixin {
   @Inject(
      method = {"onLivingDeath"},
      at = {@At("HEAD")},
      cancellable = true,
      remap = false
   )
   private static void ralriren$protectCollapsed(LivingEntity entity, DamageSource source, CallbackInfoReturnable<Boolean> ci) {
      if (entity instanceof ServerPlayer p && NoHandsCanHold.active(p) && NoHandsCanHold.trigger(p)) {
         ci.setReturnValue(true);
      }

   }

   @Inject(
      method = {"onLivingDeath"},
      at = {@At("RETURN")},
      cancellable = true,
      remap = false
   )
   private static void ralriren$finalRecovery(LivingEntity entity, DamageSource source, CallbackInfoReturnable<Boolean> ci) {
      // Acts only when the death was not cancelled and m_21223_ is at or below zero. Unlike the
      // head hook, it does not require NoHandsCanHold.active before calling trigger.
      if (!ci.getReturnValueZ() && entity instanceof ServerPlayer p && p.m_21223_() <= 0.0F && NoHandsCanHold.trigger(p)) {
         ci.setReturnValue(true);
      }

   }
}
