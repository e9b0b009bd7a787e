// Stand-in for Photon's NumberFunction3.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public class NumberFunction3 {
}
