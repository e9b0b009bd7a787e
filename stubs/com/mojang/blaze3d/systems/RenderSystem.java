// Stand-in for Minecraft's RenderSystem: GL state calls do nothing; the projection matrix is a stored value.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public class RenderSystem {
   private static Matrix4f projectionMatrix = new Matrix4f();

   public static void enableBlend() {
   }

   public static void disableBlend() {
   }

   public static void defaultBlendFunc() {
   }

   public static Matrix4f getProjectionMatrix() {
      return projectionMatrix;
   }
}
