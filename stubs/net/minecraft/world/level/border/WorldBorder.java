// Stand-in for Minecraft's WorldBorder: the vanilla default border (centred on 0,0, 59,999,968 wide) and its bounds tests.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
   private static final double MIN = -2.9999984E7, MAX = 2.9999984E7;

   public boolean m_61937_(BlockPos p) {
      return p.m_123341_() + 1 > MIN && p.m_123341_() < MAX && p.m_123343_() + 1 > MIN && p.m_123343_() < MAX;
   }

   public boolean m_61935_(AABB b) {
      return b.f_82291_ > MIN && b.f_82288_ < MAX && b.f_82293_ > MIN && b.f_82290_ < MAX;
   }
}
