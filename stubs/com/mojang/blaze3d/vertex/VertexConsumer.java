// Stand-in for Minecraft's VertexConsumer: the vertex-builder chain; only endVertex is left to each sink.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@FunctionalInterface
public interface VertexConsumer {
   void m_5752_();

   /**
    * Here the element setters are defaults that store nothing; in Minecraft they are abstract and
    * each sink records them.
    */
   default VertexConsumer m_5483_(double x, double y, double z) {
      return this;
   }

   default VertexConsumer m_6122_(int r, int g, int b, int a) {
      return this;
   }

   default VertexConsumer m_7421_(float u, float v) {
      return this;
   }

   default VertexConsumer m_7122_(int u, int v) {
      return this;
   }

   default VertexConsumer m_7120_(int u, int v) {
      return this;
   }

   default VertexConsumer m_5601_(float x, float y, float z) {
      return this;
   }

   default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
      m_5483_(x, y, z);
      m_85950_(r, g, b, a);
      m_7421_(u, v);
      m_86008_(overlay);
      m_85969_(light);
      m_5601_(nx, ny, nz);
      m_5752_();
   }

   default VertexConsumer m_85950_(float r, float g, float b, float a) {
      return m_6122_((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), (int) (a * 255F));
   }

   default VertexConsumer m_85969_(int light) {
      return m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
   }

   default VertexConsumer m_86008_(int overlay) {
      return m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
   }

   default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
      Vector4f v = m.transform(new Vector4f(x, y, z, 1F));
      return m_5483_(v.x(), v.y(), v.z());
   }

   default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) {
      Vector3f v = m.transform(new Vector3f(x, y, z));
      return m_5601_(v.x(), v.y(), v.z());
   }
}
