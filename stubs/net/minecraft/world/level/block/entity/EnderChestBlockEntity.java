// Stand-in for Minecraft's EnderChestBlockEntity.
package net.minecraft.world.level.block.entity;

public class EnderChestBlockEntity extends BlockEntity {
}
