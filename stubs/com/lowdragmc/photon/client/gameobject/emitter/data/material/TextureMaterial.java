// Stand-in for Photon's TextureMaterial.
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

public class TextureMaterial {
}
