/*
 * Stops the local player from dropping the main-hand item when CapeAxe.isAxe accepts it, answering
 * false before the vanilla drop code runs.
 */
package com.ralriren.mixin;

import com.ralriren.common.CapeAxe;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({LocalPlayer.class})
public abstract class BoundAxeClientMixin {
   @Inject(
      method = {"drop"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$keepBoundAxe(boolean all, CallbackInfoReturnable<Boolean> ci) {
      // Only m_21205_ is checked and the all flag is ignored, so single drops and whole-stack
      // drops are both refused.
      if (CapeAxe.isAxe(((LocalPlayer)(Object)this).m_21205_())) {
         ci.setReturnValue(false);
      }
   }
}
