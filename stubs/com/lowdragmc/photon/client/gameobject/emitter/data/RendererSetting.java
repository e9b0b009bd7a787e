// Stand-in for Photon's RendererSetting: whether an emitter is drawn with bloom.
package com.lowdragmc.photon.client.gameobject.emitter.data;

public class RendererSetting {
   public boolean bloomEffect;

   public void setBloomEffect(boolean bloomEffect) {
      this.bloomEffect = bloomEffect;
   }
}
