// Stand-in for Photon's IFXObject.
package com.lowdragmc.photon.client.gameobject;

public interface IFXObject {
}
