// Stand-in for Photon's Gradient.
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

public class Gradient {
}
