/*
 * Cancels any menu click that CapeAxe.blocksClick rejects, before the menu's own click handling
 * runs.
 */
package com.ralriren.mixin;

import com.ralriren.common.CapeAxe;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({AbstractContainerMenu.class})
public abstract class BoundAxeMenuMixin {
   @Inject(
      method = {"clicked"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$boundSlot(int slot, int button, ClickType type, Player player, CallbackInfo ci) {
      if (CapeAxe.blocksClick((AbstractContainerMenu)(Object)this, slot, button, type, player)) {
         ci.cancel();
         // Only a ServerPlayer gets the follow-up m_150429_ call on its f_36096_. When this runs
         // for a non-server player, the click is cancelled and nothing else is done.
         if (player instanceof ServerPlayer p) {
            p.f_36096_.m_150429_();
         }

      }
   }
}
