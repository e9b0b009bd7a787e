// Stand-in for Photon's ColorOverLifetimeSetting: a particle colour gradient over its lifetime, when enabled.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;

public class ColorOverLifetimeSetting {
   public boolean enable;
   public Gradient color;

   public void setEnable(boolean enable) {
      this.enable = enable;
   }

   public void setColor(Gradient color) {
      this.color = color;
   }
}
