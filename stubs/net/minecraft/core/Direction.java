// Stand-in for Minecraft's Direction: the six faces with their normals, axes and horizontal order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
   DOWN(0, -1, 0, Axis.Y, -1),
   UP(0, 1, 0, Axis.Y, -1),
   NORTH(0, 0, -1, Axis.Z, 2),
   SOUTH(0, 0, 1, Axis.Z, 0),
   WEST(-1, 0, 0, Axis.X, 1),
   EAST(1, 0, 0, Axis.X, 3);

   private final Vec3i normal;
   private final Axis axis;
   private final int data2d;

   Direction(int x, int y, int z, Axis axis, int data2d) {
      this.normal = new Vec3i(x, y, z);
      this.axis = axis;
      this.data2d = data2d;
   }

   public static Direction m_122407_(int index) {
      return new Direction[]{SOUTH, WEST, NORTH, EAST}[Math.abs(index % 4)];
   }

   // The face whose normal is closest to the vector.
   public static Direction m_122372_(double x, double y, double z) {
      Direction best = NORTH;
      // Starting from negative infinity, a zero vector yields DOWN here; Minecraft starts from
      // Float.MIN_VALUE, so a zero vector gives NORTH.
      double most = Double.NEGATIVE_INFINITY;
      for (Direction d : values()) {
         double dot = x * d.normal.x + y * d.normal.y + z * d.normal.z;
         if (dot > most) {
            most = dot;
            best = d;
         }
      }
      return best;
   }

   public Direction m_122424_() {
      return values()[ordinal() ^ 1];
   }

   public int m_122429_() {
      return normal.x;
   }

   public int m_122431_() {
      return normal.z;
   }

   public Axis m_122434_() {
      return axis;
   }

   public float m_122435_() {
      return (data2d & 3) * 90;
   }

   public Vec3i m_122436_() {
      return normal;
   }

   public enum Axis {
      X, Y, Z;

      public boolean m_122479_() {
         return this != Y;
      }
   }

   public enum Plane implements Iterable<Direction> {
      HORIZONTAL;

      public Iterator<Direction> iterator() {
         return List.of(NORTH, EAST, SOUTH, WEST).iterator();
      }
   }
}
