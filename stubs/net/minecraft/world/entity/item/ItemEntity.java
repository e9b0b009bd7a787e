// Stand-in for Minecraft's ItemEntity: a dropped stack with pickup delay, thrower and age; it falls under gravity and drag and
// lands on blocks; despawns after 6000 ticks.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
   private ItemStack item = ItemStack.f_41583_;
   private int age, pickupDelay;
   private UUID thrower;

   public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
      super(type, level);
   }

   public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
      this(EntityType.f_20461_, level);
      m_6034_(x, y, z);
      item = stack;
   }

   @Override
   protected void m_8097_() { }

   public ItemStack m_32055_() { return item; }
   public void m_32010_(int delay) { pickupDelay = delay; }
   public void m_32052_(UUID thrower) { this.thrower = thrower; }

   @Override
   public void m_8119_() {
      if (item.m_41619_()) {
         m_146870_();
         return;
      }
      super.m_8119_();
      if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
      // Gravity pulls at 0.04, the move is clipped by the blocks, then the air (or the ground, at 0.6 friction) slows it.
      if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
      m_6478_(MoverType.SELF, m_20184_());
      float drag = m_20096_() ? 0.6F * 0.98F : 0.98F;
      m_20334_(m_20184_().f_82479_ * drag, m_20184_().f_82480_ * 0.98, m_20184_().f_82481_ * drag);
      if (age != -32768) age++;
      if (!m_9236_().f_46443_ && age >= 6000) m_146870_();
   }

   @Override
   protected void m_7380_(CompoundTag tag) {
      tag.m_128376_("Age", (short)age);
      tag.m_128376_("PickupDelay", (short)pickupDelay);
      if (thrower != null) tag.m_128362_("Thrower", thrower);
      if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
   }

   @Override
   protected void m_7378_(CompoundTag tag) {
      age = tag.m_128448_("Age");
      pickupDelay = tag.m_128448_("PickupDelay");
      if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
      item = ItemStack.m_41712_(tag.m_128469_("Item"));
      if (item.m_41619_()) m_146870_();
   }
}
