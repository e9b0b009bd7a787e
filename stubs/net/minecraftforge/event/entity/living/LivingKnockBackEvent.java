// Stand-in for Forge's LivingKnockBackEvent: a living entity about to be knocked back; cancelable.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
   public LivingKnockBackEvent(LivingEntity entity) {
      super(entity);
   }
}
