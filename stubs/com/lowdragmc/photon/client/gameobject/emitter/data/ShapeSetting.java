// Stand-in for Photon's ShapeSetting: the shape particles are emitted from.
package com.lowdragmc.photon.client.gameobject.emitter.data;

import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Sphere;

public class ShapeSetting {
   public Sphere shape;

   public void setShape(Sphere shape) {
      this.shape = shape;
   }
}
