// Stand-in for Photon's FX.
package com.lowdragmc.photon.client.fx;

public class FX {
}
