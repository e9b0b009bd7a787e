// Stand-in for Minecraft's Vec3: an immutable double vector with the vector maths computed exactly.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import org.joml.Vector3f;

public class Vec3 {
   public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
   public final double f_82479_, f_82480_, f_82481_;

   public Vec3(double x, double y, double z) {
      f_82479_ = x;
      f_82480_ = y;
      f_82481_ = z;
   }

   public Vec3(Vector3f v) {
      this(v.x(), v.y(), v.z());
   }

   public static Vec3 m_82528_(Vec3i v) {
      return new Vec3(v.m_123341_(), v.m_123342_(), v.m_123343_());
   }

   public static Vec3 m_82512_(Vec3i v) {
      return new Vec3(v.m_123341_() + 0.5, v.m_123342_() + 0.5, v.m_123343_() + 0.5);
   }

   public static Vec3 m_82539_(Vec3i v) {
      return new Vec3(v.m_123341_() + 0.5, v.m_123342_(), v.m_123343_() + 0.5);
   }

   // The look vector for a pitch and yaw in degrees.
   public static Vec3 m_82498_(float pitch, float yaw) {
      float c = Mth.m_14089_(-yaw * 0.017453292F - (float)Math.PI), s = Mth.m_14031_(-yaw * 0.017453292F - (float)Math.PI);
      float h = -Mth.m_14089_(-pitch * 0.017453292F), v = Mth.m_14031_(-pitch * 0.017453292F);
      return new Vec3(s * h, v, c * h);
   }

   public Vec3 m_82546_(Vec3 o) {
      return m_82520_(-o.f_82479_, -o.f_82480_, -o.f_82481_);
   }

   public Vec3 m_82505_(Vec3 o) {
      return o.m_82546_(this);
   }

   public Vec3 m_82549_(Vec3 o) {
      return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_);
   }

   public Vec3 m_82520_(double x, double y, double z) {
      return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
   }

   public Vec3 m_82490_(double k) {
      return m_82542_(k, k, k);
   }

   public Vec3 m_82542_(double x, double y, double z) {
      return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
   }

   public double m_82526_(Vec3 o) {
      return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
   }

   public Vec3 m_82537_(Vec3 o) {
      return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_, f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
            f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
   }

   public Vec3 m_82541_() {
      double l = m_82553_();
      return l < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / l, f_82480_ / l, f_82481_ / l);
   }

   public double m_82556_() {
      return m_82526_(this);
   }

   public double m_82553_() {
      return Math.sqrt(m_82556_());
   }

   public double m_82557_(Vec3 o) {
      return m_82546_(o).m_82556_();
   }

   public double m_82554_(Vec3 o) {
      return Math.sqrt(m_82557_(o));
   }

   public double m_165925_() {
      return f_82479_ * f_82479_ + f_82481_ * f_82481_;
   }

   public double m_165924_() {
      return Math.sqrt(m_165925_());
   }

   public Vec3 m_165921_(Vec3 to, double t) {
      return new Vec3(Mth.m_14139_(t, f_82479_, to.f_82479_), Mth.m_14139_(t, f_82480_, to.f_82480_), Mth.m_14139_(t, f_82481_, to.f_82481_));
   }

   // Rotates about the y axis by the angle in radians.
   public Vec3 m_82524_(float angle) {
      float c = Mth.m_14089_(angle), s = Mth.m_14031_(angle);
      return new Vec3(f_82479_ * c + f_82481_ * s, f_82480_, f_82481_ * c - f_82479_ * s);
   }

   public Vector3f m_252839_() {
      return new Vector3f((float)f_82479_, (float)f_82480_, (float)f_82481_);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0 && Double.compare(v.f_82480_, f_82480_) == 0
            && Double.compare(v.f_82481_, f_82481_) == 0;
   }

   @Override
   public int hashCode() {
      return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
   }

   @Override
   public String toString() {
      return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
   }
}
