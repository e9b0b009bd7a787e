// Stand-in for Minecraft's Vindicator: an axe-wielding illager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vindicator extends AbstractIllager {
   public Vindicator(EntityType<? extends Vindicator> type, Level level) {
      super(type, level);
   }
}
