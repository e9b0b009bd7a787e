// Stand-in for Forge's MobEffectEvent: an effect instance added to or removed from a living entity (Remove is cancelable).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobEffectEvent extends LivingEvent {
   private final MobEffectInstance effectInstance;

   public MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
      super(entity);
      this.effectInstance = effectInstance;
   }

   public MobEffectInstance getEffectInstance() {
      return effectInstance;
   }

   /**
    * Has no old instance or effect source, whereas Forge's Added reports both.
    */
   public static class Added extends MobEffectEvent {
      public Added(LivingEntity entity, MobEffectInstance newEffect) {
         super(entity, newEffect);
      }
   }

   @Cancelable
   public static class Remove extends MobEffectEvent {
      private final MobEffect effect;

      public Remove(LivingEntity entity, MobEffect effect, MobEffectInstance instance) {
         super(entity, instance);
         this.effect = effect;
      }

      public MobEffect getEffect() {
         return effect;
      }
   }
}
