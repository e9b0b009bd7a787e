// Stand-in for Minecraft's NeutralMob: a mob that is angry at the entity whose id it remembers.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
   UUID m_6120_();

   default boolean m_21674_(LivingEntity entity) {
      return entity.m_20148_().equals(m_6120_());
   }
}
