// Stand-in for Minecraft's ZombieVillager: the cure's starter and the finishing conversion into a villager, both reached by the mod's mixin.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Zombie {
   private UUID f_34360_;

   public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
      super(type, level);
   }

   // The starter would earn reputation and an advancement; the stand-in has neither, so it is only kept.
   private void m_34398_(ServerLevel level) {
      this.m_21406_(EntityType.f_20492_, false);
   }
}
