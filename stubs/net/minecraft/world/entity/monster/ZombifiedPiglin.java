// Stand-in for Minecraft's ZombifiedPiglin: a neutral nether zombie, angry at whatever it targets.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
   public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
      super(type, level);
   }

   // Minecraft's anger follows the current target each server step; the stand-in has no anger timer.
   @Override
   public UUID m_6120_() {
      LivingEntity target = this.m_5448_();
      return target == null ? null : target.m_20148_();
   }
}
