// Stand-in for Minecraft's FireworkRocketEntity: a firework rocket.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
   public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
      super(type, level);
   }
}
