// Stand-in for Photon's FXHelper.
package com.lowdragmc.photon.client.fx;

public class FXHelper {
}
