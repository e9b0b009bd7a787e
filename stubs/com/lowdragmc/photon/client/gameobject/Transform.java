// Stand-in for Photon's Transform: the world position of an effect object.
package com.lowdragmc.photon.client.gameobject;

import org.joml.Vector3f;

public class Transform {
   private final Vector3f position = new Vector3f();

   public Vector3f position() {
      return position;
   }

   public Transform position(Vector3f position) {
      this.position.set(position);
      return this;
   }
}
