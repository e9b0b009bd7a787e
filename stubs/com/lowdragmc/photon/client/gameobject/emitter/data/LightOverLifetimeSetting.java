// Stand-in for Photon's LightOverLifetimeSetting: fixed sky and block light for an emitter, when enabled.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class LightOverLifetimeSetting {
   public boolean enable;
   public NumberFunction skyLight, blockLight;

   public void setEnable(boolean enable) {
      this.enable = enable;
   }

   public void setSkyLight(NumberFunction skyLight) {
      this.skyLight = skyLight;
   }

   public void setBlockLight(NumberFunction blockLight) {
      this.blockLight = blockLight;
   }
}
