// Stand-in for Forge's OnDatapackSyncEvent.
package net.minecraftforge.event;

public class OnDatapackSyncEvent {
}
