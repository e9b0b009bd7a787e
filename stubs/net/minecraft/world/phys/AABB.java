// Stand-in for Minecraft's AABB: an axis-aligned box with its maths computed exactly, segment clipping included.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Two boxes with the same bounds are not equal here, because equals and hashCode are not
 * overridden, while Minecraft's AABB compares its six bounds.
 */
public class AABB {
   private static final Direction[] ENTRY_FACES = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
   public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

   public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
      f_82288_ = Math.min(x1, x2);
      f_82289_ = Math.min(y1, y2);
      f_82290_ = Math.min(z1, z2);
      f_82291_ = Math.max(x1, x2);
      f_82292_ = Math.max(y1, y2);
      f_82293_ = Math.max(z1, z2);
   }

   public AABB(BlockPos p) {
      this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
   }

   public AABB(Vec3 a, Vec3 b) {
      this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
   }

   public double m_82362_() {
      return f_82291_ - f_82288_;
   }

   public double m_82376_() {
      return f_82292_ - f_82289_;
   }

   public double m_82385_() {
      return f_82293_ - f_82290_;
   }

   public Vec3 m_82399_() {
      return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
   }

   public AABB m_82386_(double x, double y, double z) {
      return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
   }

   public AABB m_82383_(Vec3 v) {
      return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_);
   }

   public AABB m_82338_(BlockPos p) {
      return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
   }

   public AABB m_82377_(double x, double y, double z) {
      return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
   }

   public AABB m_82400_(double d) {
      return m_82377_(d, d, d);
   }

   public AABB m_82406_(double d) {
      return m_82400_(-d);
   }

   // Stretches the box on the side the vector points to.
   public AABB m_82363_(double x, double y, double z) {
      return new AABB(f_82288_ + Math.min(x, 0), f_82289_ + Math.min(y, 0), f_82290_ + Math.min(z, 0),
            f_82291_ + Math.max(x, 0), f_82292_ + Math.max(y, 0), f_82293_ + Math.max(z, 0));
   }

   public AABB m_82369_(Vec3 v) {
      return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_);
   }

   public AABB m_82367_(AABB o) {
      return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
            Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
   }

   public boolean m_82381_(AABB o) {
      return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
            && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
   }

   public boolean m_82390_(Vec3 v) {
      return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
            && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
   }

   // Where the segment from a to b enters the box; empty if it starts inside or never enters.
   public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
      double[] hit = enter(this, a, b);
      return hit == null ? Optional.empty() : Optional.of(a.m_165921_(b, hit[0]));
   }

   // The nearest entry of the segment into any of the boxes offset by pos, with the face entered.
   public static BlockHitResult m_82342_(Iterable<AABB> boxes, Vec3 a, Vec3 b, BlockPos pos) {
      double[] best = null;
      for (AABB box : boxes) {
         double[] hit = enter(box.m_82338_(pos), a, b);
         if (hit != null && (best == null || hit[0] < best[0])) best = hit;
      }
      return best == null ? null : new BlockHitResult(a.m_165921_(b, best[0]), ENTRY_FACES[(int)best[1]], pos, false);
   }

   // {t, face} of the segment's entry with 0 < t < 1 (slab test), or null.
   private static double[] enter(AABB box, Vec3 a, Vec3 b) {
      double[] o = {a.f_82479_, a.f_82480_, a.f_82481_};
      double[] d = {b.f_82479_ - o[0], b.f_82480_ - o[1], b.f_82481_ - o[2]};
      double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
      double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
      int face = -1;
      for (int i = 0; i < 3; i++) {
         if (Math.abs(d[i]) < 1.0E-7) {
            if (o[i] < lo[i] || o[i] > hi[i]) return null;
            continue;
         }
         double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
         if (Math.min(t1, t2) > near) {
            near = Math.min(t1, t2);
            face = i * 2 + (d[i] > 0 ? 0 : 1);
         }
         far = Math.min(far, Math.max(t1, t2));
      }
      return face >= 0 && near <= far && near > 0 && near < 1 ? new double[]{near, face} : null;
   }

   @Override
   public String toString() {
      return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
   }
}
