/*
 * After a villager finishes computing its special prices for a player, VillagerDiscount.apply
 * adjusts them. Because this runs at TAIL, the adjustment is made on top of the finished vanilla
 * prices and is not overwritten afterwards.
 */
package com.ralriren.mixin;

import com.ralriren.common.VillagerDiscount;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({Villager.class})
public abstract class VillagerDiscountMixin {
   @Inject(
      method = {"updateSpecialPrices"},
      at = {@At("TAIL")}
   )
   private void ralriren$discount(Player player, CallbackInfo ci) {
      VillagerDiscount.apply((Villager)(Object)this, player);
   }
}
