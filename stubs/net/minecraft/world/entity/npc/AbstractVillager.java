// Stand-in for Minecraft's AbstractVillager.
package net.minecraft.world.entity.npc;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob implements Npc {
}
