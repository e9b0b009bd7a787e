// Stand-in for Minecraft's ArmorStand: a living entity that only holds equipment.
package net.minecraft.world.entity.decoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
   private final List<ItemStack> handItems = new ArrayList<>(Collections.nCopies(2, ItemStack.f_41583_));
   private final List<ItemStack> armorItems = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));

   public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
      super(type, level);
   }

   @Override
   public Iterable<ItemStack> m_6168_() { return armorItems; }

   @Override
   public ItemStack m_6844_(EquipmentSlot slot) {
      return (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).get(slot.m_20749_());
   }

   /**
    * Only stores the stack; Minecraft's armor stand also runs its equip handling on the replaced
    * and new stacks.
    */
   @Override
   public void m_8061_(EquipmentSlot slot, ItemStack stack) {
      (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
   }

   @Override
   public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

   @Override
   public boolean m_6097_() { return false; }
}
