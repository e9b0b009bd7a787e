// Stand-in for Minecraft's Illusioner: a spell-casting illager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Illusioner extends AbstractIllager {
   public Illusioner(EntityType<? extends Illusioner> type, Level level) {
      super(type, level);
   }
}
