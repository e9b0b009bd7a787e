// Stand-in for Forge's ChunkEvent.
package net.minecraftforge.event.level;

public class ChunkEvent {
}
