// Stand-in for Forge's LivingEquipmentChangeEvent: the equipment slot whose item changed.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class LivingEquipmentChangeEvent extends LivingEvent {
   private final EquipmentSlot slot;

   public LivingEquipmentChangeEvent(LivingEntity entity, EquipmentSlot slot) {
      super(entity);
      this.slot = slot;
   }

   public EquipmentSlot getSlot() {
      return slot;
   }
}
