// Stand-in for Forge's LivingHealEvent: a living entity about to heal by an amount listeners may change; cancelable.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingHealEvent extends LivingEvent {
   private float amount;

   public LivingHealEvent(LivingEntity entity, float amount) {
      super(entity);
      this.amount = amount;
   }

   public float getAmount() {
      return amount;
   }

   public void setAmount(float amount) {
      this.amount = amount;
   }
}
