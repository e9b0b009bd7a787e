// Stand-in for Photon's NumberFunction3: three number functions (x, y, z).
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public class NumberFunction3 {
   public final NumberFunction x, y, z;

   public NumberFunction3(Number x, Number y, Number z) {
      this.x = NumberFunction.constant(x);
      this.y = NumberFunction.constant(y);
      this.z = NumberFunction.constant(z);
   }
}
