// Stand-in for Minecraft's WanderingTrader.
package net.minecraft.world.entity.npc;

public class WanderingTrader extends AbstractVillager {
}
