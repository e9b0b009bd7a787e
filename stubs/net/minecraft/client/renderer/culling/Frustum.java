// Stand-in for Minecraft's Frustum.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
