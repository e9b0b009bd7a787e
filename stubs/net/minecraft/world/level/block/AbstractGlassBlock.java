// Stand-in for Minecraft's AbstractGlassBlock.
package net.minecraft.world.level.block;

public abstract class AbstractGlassBlock extends Block {
}
