// Stand-in for Minecraft's AbstractPiglin: a piglin that may be made immune to zombification.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {
   private boolean immuneToZombification;

   protected AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
      super(type, level);
   }

   public void m_34670_(boolean immune) {
      this.immuneToZombification = immune;
   }
}
