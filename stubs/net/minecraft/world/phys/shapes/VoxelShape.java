// Stand-in for Minecraft's VoxelShape: a block-local shape kept as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
   private final List<AABB> boxes;

   public VoxelShape(List<AABB> boxes) {
      this.boxes = List.copyOf(boxes);
   }

   public boolean m_83281_() {
      return boxes.isEmpty();
   }

   public List<AABB> m_83299_() {
      return boxes;
   }

   public VoxelShape m_83216_(double x, double y, double z) {
      return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList());
   }

   public double m_83297_(Direction.Axis axis) {
      double max = Double.NEGATIVE_INFINITY;
      for (AABB b : boxes) max = Math.max(max, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
      return max;
   }

   // The segment's hit on this shape placed at pos: inside when it starts within the shape, else where it enters.
   public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
      Vec3 delta = to.m_82546_(from);
      if (m_83281_() || delta.m_82556_() < 1.0E-7) return null;
      Vec3 start = from.m_82549_(delta.m_82490_(0.001));
      for (AABB b : boxes)
         if (b.m_82338_(pos).m_82390_(start))
            return new BlockHitResult(start, Direction.m_122372_(delta.f_82479_, delta.f_82480_, delta.f_82481_).m_122424_(), pos, true);
      return AABB.m_82342_(boxes, from, to, pos);
   }
}
