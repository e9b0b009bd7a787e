// Stand-in for Minecraft's AgeableMob: a mob with an age; negative ages are babies.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Moves age one step toward zero each server tick. Setting the age here skips Minecraft's synched
 * baby flag.
 */
public abstract class AgeableMob extends PathfinderMob {
   private int age, forcedAge;

   protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
      super(type, level);
   }

   public void m_146762_(int age) { this.age = age; }

   @Override
   public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

   @Override
   public boolean m_6162_() { return age < 0; }

   @Override
   public void m_8119_() {
      super.m_8119_();
      if (!m_9236_().f_46443_ && age != 0) age += age < 0 ? 1 : -1;
   }

   @Override
   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      tag.m_128405_("Age", age);
      tag.m_128405_("ForcedAge", forcedAge);
   }

   @Override
   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      age = tag.m_128451_("Age");
      forcedAge = tag.m_128451_("ForcedAge");
   }
}
