// Stand-in for Minecraft's CameraType.
package net.minecraft.client;

public enum CameraType {
}
