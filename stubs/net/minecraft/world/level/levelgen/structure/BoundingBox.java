// Stand-in for Minecraft's BoundingBox.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
