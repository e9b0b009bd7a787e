// Stand-in for Forge's MovementInputUpdateEvent.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent {
}
