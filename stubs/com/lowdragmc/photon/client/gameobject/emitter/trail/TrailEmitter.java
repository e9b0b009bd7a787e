// Stand-in for Photon's TrailEmitter.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

public class TrailEmitter {
}
