// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}
