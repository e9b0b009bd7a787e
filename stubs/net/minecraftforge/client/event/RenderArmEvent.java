// Stand-in for Forge's RenderArmEvent.
package net.minecraftforge.client.event;

public class RenderArmEvent {
}
