// Stand-in for Forge's ViewportEvent: camera angles, field of view, fog colour and fog distances, each editable before use.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
   private final Camera camera;
   private final double partialTick;

   public ViewportEvent(Camera camera, double partialTick) {
      this.camera = camera;
      this.partialTick = partialTick;
   }

   public Camera getCamera() {
      return camera;
   }

   public double getPartialTick() {
      return partialTick;
   }

   /**
    * Carries only pitch and roll, unlike Forge's version, which also carries the yaw with a getter
    * and setter.
    */
   public static class ComputeCameraAngles extends ViewportEvent {
      private float pitch, roll;

      public ComputeCameraAngles(Camera camera, double partialTick, float pitch, float roll) {
         super(camera, partialTick);
         this.pitch = pitch;
         this.roll = roll;
      }

      public float getPitch() {
         return pitch;
      }

      public void setPitch(float pitch) {
         this.pitch = pitch;
      }

      public float getRoll() {
         return roll;
      }

      public void setRoll(float roll) {
         this.roll = roll;
      }
   }

   public static class ComputeFov extends ViewportEvent {
      /**
       * The field of view is final with no setter, so a listener cannot change it here, unlike
       * Forge, whose setFOV replaces the value used.
       */
      private final double fov;
      private final boolean usedConfiguredFov;

      public ComputeFov(Camera camera, double partialTick, double fov, boolean usedConfiguredFov) {
         super(camera, partialTick);
         this.fov = fov;
         this.usedConfiguredFov = usedConfiguredFov;
      }

      public double getFOV() {
         return fov;
      }

      public boolean usedConfiguredFov() {
         return usedConfiguredFov;
      }
   }

   public static class ComputeFogColor extends ViewportEvent {
      private float red, green, blue;

      public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
         super(camera, partialTick);
         this.red = red;
         this.green = green;
         this.blue = blue;
      }

      public float getRed() {
         return red;
      }

      public void setRed(float red) {
         this.red = red;
      }

      public float getGreen() {
         return green;
      }

      public void setGreen(float green) {
         this.green = green;
      }

      public float getBlue() {
         return blue;
      }

      public void setBlue(float blue) {
         this.blue = blue;
      }
   }

   @Cancelable
   public static class RenderFog extends ViewportEvent {
      private final FogType type;
      private float nearPlaneDistance, farPlaneDistance;

      public RenderFog(FogType type, Camera camera, float partialTick, float nearPlaneDistance, float farPlaneDistance) {
         super(camera, partialTick);
         this.type = type;
         this.nearPlaneDistance = nearPlaneDistance;
         this.farPlaneDistance = farPlaneDistance;
      }

      public FogType getType() {
         return type;
      }

      public float getNearPlaneDistance() {
         return nearPlaneDistance;
      }

      public void setNearPlaneDistance(float distance) {
         nearPlaneDistance = distance;
      }

      public float getFarPlaneDistance() {
         return farPlaneDistance;
      }

      public void setFarPlaneDistance(float distance) {
         farPlaneDistance = distance;
      }
   }
}
