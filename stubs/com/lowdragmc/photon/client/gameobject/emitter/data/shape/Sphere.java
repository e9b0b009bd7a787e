// Stand-in for Photon's Sphere.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Sphere {
}
