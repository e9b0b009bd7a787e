// Stand-in for Minecraft's Camera: placed at the entity's eyes with its view rotation; no third-person offset or fluid tracking.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
   private final Quaternionf rotation = new Quaternionf();
   private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
   private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
   private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
   private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

   /**
    * Ignores level, detached, mirror and partialTick, so the camera sits at the current eyes;
    * Minecraft interpolates and pulls back for third person.
    */
   public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
      m_90572_(entity.m_146908_(), entity.m_146909_());
      Vec3 eyes = entity.m_146892_();
      m_90584_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
   }

   protected void m_90572_(float yRot, float xRot) {
      rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
      forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
      up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
      left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
   }

   protected void m_90584_(double x, double y, double z) {
      position = new Vec3(x, y, z);
   }

   public Vec3 m_90583_() {
      return position;
   }

   public Quaternionf m_253121_() {
      return rotation;
   }

   public Vector3f m_253058_() {
      return forwards;
   }

   public Vector3f m_253028_() {
      return up;
   }

   public Vector3f m_252775_() {
      return left;
   }

   public FogType m_167685_() {
      return FogType.NONE;
   }
}
