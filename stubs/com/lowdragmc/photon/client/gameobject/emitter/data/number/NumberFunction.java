// Stand-in for Photon's NumberFunction: a number (or ARGB colour) as a function of normalised time t.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

@FunctionalInterface
public interface NumberFunction {
   Number get(float t);

   static NumberFunction constant(Number value) {
      return t -> value;
   }

   static NumberFunction color(Number argb) {
      return t -> argb;
   }
}
