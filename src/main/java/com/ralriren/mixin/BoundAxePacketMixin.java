/*
 * Cancels server-side packets that would move a CapeAxe item away from the player: drop actions,
 * creative-slot writes and pick-item requests. Each handler gets the acting player through
 * ralriren$player. It acts only when the m_18695_ check on f_8924_ passes. After cancelling, it
 * calls m_150429_ on f_36095_.
 */
package com.ralriren.mixin;

import com.ralriren.common.CapeAxe;

import net.minecraft.network.protocol.game.ServerboundPickItemPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({ServerGamePacketListenerImpl.class})
public abstract class BoundAxePacketMixin {
   // Returns the listener's f_9743_, which all three handlers treat as the acting player.
   private ServerPlayer ralriren$player() {
      return ((ServerGamePacketListenerImpl)(Object)this).f_9743_;
   }

   @Inject(
      method = {"handlePlayerAction"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$noSwap(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
      ServerPlayer player = this.ralriren$player();
      // When this check fails, nothing happens here and the vanilla handler runs unchanged.
      if (player.f_8924_.m_18695_()) {
         // Only the two drop actions are examined; every other action returns early untouched.
         if (packet.m_134285_() != ServerboundPlayerActionPacket.Action.DROP_ITEM && packet.m_134285_() != ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS) {
            return;
         }

         if (!CapeAxe.isAxe(player.m_21205_())) {
            return;
         }

         ci.cancel();
         player.f_36095_.m_150429_();
      }
   }

   @Inject(
      method = {"handleSetCreativeModeSlot"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$noCreativeCopies(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
      ServerPlayer player = this.ralriren$player();
      if (player.f_8924_.m_18695_()) {
         int slot = packet.m_134561_();
         // Blocks the write if the incoming stack is an axe or the target slot already holds one.
         // The bounds check keeps m_38853_ from being called with an out-of-range index; for
         // example, slot -1 skips the second test.
         if (CapeAxe.isAxe(packet.m_134564_()) || slot >= 0 && slot < player.f_36095_.f_38839_.size() && CapeAxe.isAxe(player.f_36095_.m_38853_(slot).m_7993_())) {
            ci.cancel();
            player.f_36095_.m_150429_();
         }

      }
   }

   @Inject(
      method = {"handlePickItem"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$noPickSwap(ServerboundPickItemPacket packet, CallbackInfo ci) {
      ServerPlayer player = this.ralriren$player();
      if (player.f_8924_.m_18695_()) {
         // Unlike the other guards, this ignores the packet's contents. It cancels whenever
         // CapeAxe.consumed reports true for the player.
         if (CapeAxe.consumed(player)) {
            ci.cancel();
            player.f_36095_.m_150429_();
         }

      }
   }
}
