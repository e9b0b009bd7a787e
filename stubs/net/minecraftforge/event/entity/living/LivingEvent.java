// Stand-in for Forge's LivingEvent: an event about a living entity; LivingTickEvent each tick, LivingVisibilityEvent scales how visible it is to a looker.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
   public LivingEvent(LivingEntity entity) {
      super(entity);
   }

   @Override
   public LivingEntity getEntity() {
      return (LivingEntity) super.getEntity();
   }

   /**
    * Not marked cancelable here, so setCanceled throws, whereas Forge's LivingTickEvent is
    * cancelable and a cancel skips that entity's tick.
    */
   public static class LivingTickEvent extends LivingEvent {
      public LivingTickEvent(LivingEntity entity) {
         super(entity);
      }
   }

   public static class LivingVisibilityEvent extends LivingEvent {
      private final Entity lookingEntity;
      private double visibilityModifier;

      public LivingVisibilityEvent(LivingEntity entity, Entity lookingEntity, double originalMultiplier) {
         super(entity);
         this.lookingEntity = lookingEntity;
         this.visibilityModifier = originalMultiplier;
      }

      public void modifyVisibility(double mod) {
         visibilityModifier *= mod;
      }

      public double getVisibilityModifier() {
         return visibilityModifier;
      }

      public Entity getLookingEntity() {
         return lookingEntity;
      }
   }
}
