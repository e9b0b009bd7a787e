// Stand-in for Forge's WandererTradesEvent.
package net.minecraftforge.event.village;

public class WandererTradesEvent {
}
