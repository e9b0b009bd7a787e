// Stand-in for Photon's MaterialSetting: an emitter's material and face culling.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;

public class MaterialSetting {
   public TextureMaterial material;
   public boolean cull = true;

   public void setMaterial(TextureMaterial material) {
      this.material = material;
   }

   public void setCull(boolean cull) {
      this.cull = cull;
   }
}
