// Stand-in for Minecraft's Creeper: keeps its swell direction; it never explodes on its own.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
   private int swellDir = -1;

   public Creeper(EntityType<? extends Creeper> type, Level level) {
      super(type, level);
   }

   public void m_32283_(int dir) {
      this.swellDir = dir;
   }
}
