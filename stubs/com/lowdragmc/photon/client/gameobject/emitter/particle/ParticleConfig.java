// Stand-in for Photon's ParticleConfig.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

public class ParticleConfig {
}
