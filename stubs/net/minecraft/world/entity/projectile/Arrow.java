// Stand-in for Minecraft's Arrow (minecraft:arrow): a plain arrow, its hits as AbstractArrow's.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
   public Arrow(EntityType<? extends Arrow> type, Level level) {
      super(type, level);
   }
}
