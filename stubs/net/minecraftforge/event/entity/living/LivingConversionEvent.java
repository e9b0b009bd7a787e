// Stand-in for Forge's LivingConversionEvent: Pre asks listeners before a living entity converts into another type; cancelable.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingConversionEvent extends LivingEvent {
   public LivingConversionEvent(LivingEntity entity) {
      super(entity);
   }

   @Cancelable
   public static class Pre extends LivingConversionEvent {
      public Pre(LivingEntity entity) {
         super(entity);
      }
   }
}
