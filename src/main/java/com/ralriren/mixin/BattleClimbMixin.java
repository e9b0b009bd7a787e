/*
 * Raises climbing speed and step height for players while BattleMode.active reports true, by
 * changing values in three LivingEntity movement paths. Each hook returns the unchanged value for
 * non-player entities or when battle mode is off.
 */
package com.ralriren.mixin;

import com.ralriren.common.BattleMode;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class BattleClimbMixin {
   @ModifyConstant(method = "handleRelativeFrictionAndCalculateMovement", constant = @Constant(doubleValue = 0.2D), require = 1)
   private double ralriren$landClimb(double base) {
      // Multiplies the 0.2 constant by 1.5, giving 0.3, only when the player also passes m_6147_.
      // require = 1 makes mixin loading fail if the constant is not found.
      return (LivingEntity)(Object)this instanceof Player p && BattleMode.active(p) && p.m_6147_() ? base * 1.5D : base;
   }

   @Inject(method = "maxUpStep", at = {@At("RETURN")}, cancellable = true)
   private void ralriren$step(CallbackInfoReturnable<Float> ci) {
      if ((LivingEntity)(Object)this instanceof Player p && BattleMode.active(p)) {
         // Math.max makes 2.0 a floor, not a fixed value: a returned 0.6 becomes 2.0, while
         // anything larger is kept.
         ci.setReturnValue(Math.max(2.0F, ci.getReturnValueF()));
      }
   }

   /**
    * ordinal = 0 changes only the first 0.2 in travel; any later 0.2 constants in that method keep
    * their value.
    */
   @ModifyConstant(method = "travel", constant = @Constant(doubleValue = 0.2D, ordinal = 0), require = 1)
   private double ralriren$waterClimb(double base) {
      return (LivingEntity)(Object)this instanceof Player p && BattleMode.active(p) && p.m_6147_() ? base * 1.5D : base;
   }
}
