// Stand-in for Forge's LivingChangeTargetEvent: a mob about to take a new target; cancelable.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
   private final LivingEntity newTarget;

   public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
      super(entity);
      this.newTarget = newTarget;
   }

   public LivingEntity getNewTarget() {
      return newTarget;
   }
}
