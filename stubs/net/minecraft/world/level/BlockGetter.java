// Stand-in for Minecraft's BlockGetter: block, block entity and fluid lookup, build height, and a ray stepped through the blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
   BlockState m_8055_(BlockPos pos);

   BlockEntity m_7702_(BlockPos pos);

   int m_141937_();

   int m_151558_();

   default boolean m_151570_(BlockPos pos) {
      return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
   }

   default FluidState m_6425_(BlockPos pos) {
      return m_8055_(pos).m_60819_();
   }

   // Visits the cells on the segment in order and returns the first block shape it enters, else a miss at the end.
   default BlockHitResult m_45547_(ClipContext c) {
      // A ray whose two ends are equal still tests the block it starts in, where Minecraft returns
      // a miss at once.
      Vec3 a = c.from, b = c.to;
      double[] o = {a.f_82479_, a.f_82480_, a.f_82481_}, d = {b.f_82479_ - o[0], b.f_82480_ - o[1], b.f_82481_ - o[2]};
      int[] cell = new int[3], step = new int[3];
      double[] next = new double[3], delta = new double[3];
      int left = 0;
      for (int i = 0; i < 3; i++) {
         cell[i] = Mth.m_14107_(o[i]);
         step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
         delta[i] = step[i] == 0 ? Double.MAX_VALUE : step[i] / d[i];
         next[i] = step[i] == 0 ? Double.MAX_VALUE : delta[i] * (step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]);
         left += Math.abs(Mth.m_14107_(o[i] + d[i]) - cell[i]);
      }
      for (;; left--) {
         BlockPos p = new BlockPos(cell[0], cell[1], cell[2]);
         BlockState s = m_8055_(p);
         // VISUAL uses the outline shape here, not Minecraft's visual shape.
         BlockHitResult hit = (c.block == ClipContext.Block.COLLIDER ? s.m_60812_(this, p) : s.m_60808_(this, p)).m_83220_(a, b, p);
         if (hit != null) return hit;
         if (left <= 0) break;
         int i = next[0] < next[1] ? next[0] < next[2] ? 0 : 2 : next[1] < next[2] ? 1 : 2;
         cell[i] += step[i];
         next[i] += delta[i];
      }
      return BlockHitResult.m_82426_(b, Direction.m_122372_(-d[0], -d[1], -d[2]), BlockPos.m_274446_(b));
   }
}
