// Stand-in for LDLib's GradientColor: alpha and RGB key points (t, value) of a colour gradient; starts opaque white.
package com.lowdragmc.lowdraglib.utils;

import java.util.ArrayList;
import java.util.List;

public class GradientColor {
   private final List<float[]> aP = new ArrayList<>(), rP = new ArrayList<>(), gP = new ArrayList<>(), bP = new ArrayList<>();

   public GradientColor() {
      addAlpha(0, 1);
      addAlpha(1, 1);
      addRGB(0, 1, 1, 1);
      addRGB(1, 1, 1, 1);
   }

   public List<float[]> getAP() {
      return aP;
   }

   public List<float[]> getRP() {
      return rP;
   }

   public List<float[]> getGP() {
      return gP;
   }

   public List<float[]> getBP() {
      return bP;
   }

   public void addAlpha(float t, float a) {
      aP.add(new float[]{t, a});
   }

   public void addRGB(float t, float r, float g, float b) {
      rP.add(new float[]{t, r});
      gP.add(new float[]{t, g});
      bP.add(new float[]{t, b});
   }
}
