// Stand-in for Minecraft's Mth: the scalar maths helpers, computed with java.lang.Math.
package net.minecraft.util;

public class Mth {
   /**
    * Exact Math.sin and Math.cos; Minecraft reads a precomputed table instead, so results can
    * differ slightly.
    */
   public static float m_14031_(float a) {
      return (float)Math.sin(a);
   }

   public static float m_14089_(float a) {
      return (float)Math.cos(a);
   }

   public static float m_14116_(float v) {
      return (float)Math.sqrt(v);
   }

   public static float m_264536_(float v) {
      return (float)(1.0 / Math.sqrt(v));
   }

   public static double m_14136_(double y, double x) {
      return Math.atan2(y, x);
   }

   public static int m_14107_(double v) {
      return (int)Math.floor(v);
   }

   public static int m_14143_(float v) {
      return (int)Math.floor(v);
   }

   public static int m_14045_(int v, int min, int max) {
      return Math.min(Math.max(v, min), max);
   }

   public static float m_14036_(float v, float min, float max) {
      return v < min ? min : Math.min(v, max);
   }

   public static double m_14008_(double v, double min, double max) {
      return v < min ? min : Math.min(v, max);
   }

   public static float m_14179_(float t, float a, float b) {
      return a + t * (b - a);
   }

   public static double m_14139_(double t, double a, double b) {
      return a + t * (b - a);
   }

   public static float m_14177_(float degrees) {
      float f = degrees % 360.0F;
      if (f >= 180.0F) f -= 360.0F;
      if (f < -180.0F) f += 360.0F;
      return f;
   }

   public static float m_14189_(float t, float a, float b) {
      return a + t * m_14177_(b - a);
   }

   public static float m_14121_(float current, float target, float step) {
      step = Math.abs(step);
      return current < target ? m_14036_(current + step, current, target) : m_14036_(current - step, target, current);
   }

   public static float m_14148_(float current, float target, float step) {
      return m_14121_(current, current + m_14177_(target - current), step);
   }
}
