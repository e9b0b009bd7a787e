// Stand-in for Minecraft's PiglinBrute: an axe-wielding bastion guard.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PiglinBrute extends AbstractPiglin {
   public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
      super(type, level);
   }
}
