// Stand-in for Forge's BlockEvent.
package net.minecraftforge.event.level;

public class BlockEvent {
}
