// Stand-in for Photon's NumberFunction.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public interface NumberFunction {
}
