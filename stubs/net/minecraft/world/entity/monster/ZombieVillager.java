// Stand-in for Minecraft's ZombieVillager: a started cure counts down in its tick and then turns it into a villager.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
   private UUID f_34360_;
   private int f_34365_;

   public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
      super(type, level);
   }

   // The cure a golden apple on a weakened zombie villager starts: who started it and how many ticks it takes.

   @Override
   public void m_8119_() {
      if (!this.m_9236_().f_46443_ && this.m_6084_() && this.f_34365_ > 0 && --this.f_34365_ == 0) this.m_34398_((ServerLevel) this.m_9236_());
      super.m_8119_();
   }

   // The starter would earn reputation and an advancement; the stand-in has neither, so it is only kept.
   private void m_34398_(ServerLevel level) {
      this.m_21406_(EntityType.f_20492_, false);
   }
}
