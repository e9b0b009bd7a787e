// Stand-in for Photon's Sphere: a spherical emission shape of some radius.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Sphere {
   public float radius = 1;

   public void setRadius(float radius) {
      this.radius = radius;
   }
}
