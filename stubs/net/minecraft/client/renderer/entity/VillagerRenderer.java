// Stand-in for Minecraft's VillagerRenderer.
package net.minecraft.client.renderer.entity;

public class VillagerRenderer extends MobRenderer<net.minecraft.world.entity.npc.Villager, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.npc.Villager>> {
}
