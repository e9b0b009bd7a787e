// Stand-in for Forge's VillagerTradesEvent.
package net.minecraftforge.event.village;

public class VillagerTradesEvent {
}
