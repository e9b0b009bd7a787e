// Stand-in for Minecraft's Npc: marks non-player characters such as villagers.
package net.minecraft.world.entity.npc;

public interface Npc {
}
