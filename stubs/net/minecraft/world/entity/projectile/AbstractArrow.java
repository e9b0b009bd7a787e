// Stand-in for Minecraft's AbstractArrow: an arrow's critical flag and pierce level.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
   private boolean critArrow;
   private byte pierceLevel;

   protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
      super(type, level);
   }

   public void m_36762_(boolean crit) {
      this.critArrow = crit;
   }

   public void m_36767_(byte level) {
      this.pierceLevel = level;
   }

   public byte m_36796_() {
      return this.pierceLevel;
   }

   // Declared here, as in Minecraft, so the mod's mixin can target it.
   @Override
   protected boolean m_5603_(Entity target) {
      return super.m_5603_(target);
   }
}
