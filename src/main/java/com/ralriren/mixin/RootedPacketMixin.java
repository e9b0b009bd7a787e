/*
 * Enforces rooting against client movement packets and passes accepted moves on to Warhead. The
 * head hook rejects a locked player's move when it lands away from the current position. The
 * return hook runs only when handleMovePlayer was not cancelled, and hands the packet's height to
 * Warhead.acceptedMove.
 */
package com.ralriren.mixin;

import com.ralriren.common.Rooted;
import com.ralriren.common.Warhead;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({ServerGamePacketListenerImpl.class})
public abstract class RootedPacketMixin {
   private ServerPlayer ralriren$rootedPlayer() {
      return ((ServerGamePacketListenerImpl)(Object)this).f_9743_;
   }

   @Inject(
      method = {"handleMovePlayer"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$rootedPacket(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
      ServerPlayer player = this.ralriren$rootedPlayer();
      if (player.f_8924_.m_18695_() && Rooted.locked(player)) {
         double x = packet.m_134129_(player.m_20185_());
         double y = packet.m_134140_(player.m_20186_());
         double z = packet.m_134146_(player.m_20189_());
         // Non-finite coordinates skip the snap-back. So do moves within 1.0E-5 as measured by
         // m_20275_. Both are left to the vanilla handler.
         if (Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)) {
            // A rooted player who tries to move is snapped back to the current position.
            if (player.m_20275_(x, y, z) > 1.0E-5D) {
               // Sends the current position and rotation (m_146908_, m_146909_) through f_8906_,
               // then cancels so the vanilla handler never applies the reported move.
               player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
               ci.cancel();
            }

         }
      }
   }

   @Inject(
      method = {"handleMovePlayer"},
      at = {@At("RETURN")}
   )
   private void ralriren$warheadLaunch(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
      // Runs after the move is applied, so Warhead.acceptedMove compares the reported height with
      // the position the server now holds.
      ServerPlayer player = this.ralriren$rootedPlayer();
      Warhead.acceptedMove(player, packet.m_134140_(player.m_20186_()));
   }
}
