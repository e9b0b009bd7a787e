// Stand-in for Photon's EmissionSetting: particles emitted per tick.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;

public class EmissionSetting {
   public NumberFunction emissionRate;

   public void setEmissionRate(NumberFunction emissionRate) {
      this.emissionRate = emissionRate;
   }
}
