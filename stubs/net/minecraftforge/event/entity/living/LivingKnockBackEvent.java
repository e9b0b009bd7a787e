// Stand-in for Forge's LivingKnockBackEvent: a living entity about to be knocked back, with the strength and direction; cancelable.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingKnockBackEvent extends LivingEvent {
   private float strength;
   private final double ratioX, ratioZ;

   public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
      super(entity);
      this.strength = strength;
      this.ratioX = ratioX;
      this.ratioZ = ratioZ;
   }

   public float getStrength() {
      return strength;
   }

   public double getRatioX() {
      return ratioX;
   }

   public double getRatioZ() {
      return ratioZ;
   }
}
