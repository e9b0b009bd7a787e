// Stand-in for Minecraft's EntityDimensions: an entity's width and height, scaled and turned into boxes.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
   public final float f_20377_;
   public final float f_20378_;

   public EntityDimensions(float width, float height) {
      this.f_20377_ = width;
      this.f_20378_ = height;
   }

   public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

   public EntityDimensions m_20388_(float factor) {
      // Always scales; this stub lacks Minecraft's fixed dimensions, which return themselves
      // unscaled.
      return factor == 1.0F ? this : m_20395_(f_20377_ * factor, f_20378_ * factor);
   }

   public AABB m_20393_(double x, double y, double z) {
      double half = f_20377_ / 2.0F;
      return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
   }
}
