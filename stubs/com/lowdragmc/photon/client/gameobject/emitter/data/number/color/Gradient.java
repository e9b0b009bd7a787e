// Stand-in for Photon's Gradient: a colour-over-time setting holding an LDLib GradientColor.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

import com.lowdragmc.lowdraglib.utils.GradientColor;

public class Gradient {
   private final GradientColor gradientColor = new GradientColor();

   public GradientColor getGradientColor() {
      return gradientColor;
   }
}
