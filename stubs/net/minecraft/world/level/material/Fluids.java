// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

public class Fluids {
}
