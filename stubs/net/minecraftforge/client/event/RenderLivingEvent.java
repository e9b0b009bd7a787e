// Stand-in for Forge's RenderLivingEvent.
package net.minecraftforge.client.event;

public class RenderLivingEvent {
}
