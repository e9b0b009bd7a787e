/*
 * Keeps a player gliding by skipping LivingEntity.updateFallFlying entirely for any tick in which
 * SuitAbilities.canMaintainGlide allows it. Nothing in the vanilla update runs on those ticks.
 * require = 1 makes a missing target a load failure.
 */
package com.ralriren.mixin;

import com.ralriren.common.SuitAbilities;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({LivingEntity.class})
public abstract class CloakFlightMixin {
   @Inject(
      method = {"updateFallFlying"},
      at = {@At("HEAD")},
      cancellable = true,
      require = 1
   )
   private void ralriren$keepCloakGlide(CallbackInfo callback) {
      if ((LivingEntity)(Object)this instanceof Player player && SuitAbilities.canMaintainGlide(player)) {
         callback.cancel();
      }

   }
}
