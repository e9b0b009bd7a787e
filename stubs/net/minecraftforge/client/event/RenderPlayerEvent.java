// Stand-in for Forge's RenderPlayerEvent.
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
}
