// Stand-in for Photon's ParticleEmitter.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

public class ParticleEmitter {
}
