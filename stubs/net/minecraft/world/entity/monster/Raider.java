// Stand-in for Minecraft's Raider: a patrolling monster that may or may not join raids.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
   private boolean canJoinRaid;

   protected Raider(EntityType<? extends Raider> type, Level level) {
      super(type, level);
   }

   public void m_37897_(boolean canJoinRaid) {
      this.canJoinRaid = canJoinRaid;
   }
}
