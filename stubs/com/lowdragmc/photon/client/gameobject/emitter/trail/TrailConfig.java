// Stand-in for Photon's TrailConfig.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

public class TrailConfig {
}
