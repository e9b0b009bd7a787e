// Stand-in for Minecraft's Axis: rotations about a unit axis as org.joml quaternions.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
   Axis f_252529_ = r -> new Quaternionf().rotationX(r);
   Axis f_252436_ = r -> new Quaternionf().rotationY(r);
   Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

   static Axis m_253057_(Vector3f axis) {
      return r -> new Quaternionf().rotationAxis(r, axis);
   }

   Quaternionf m_252961_(float radians);

   default Quaternionf m_252977_(float degrees) {
      return m_252961_(degrees * ((float) Math.PI / 180F));
   }
}
