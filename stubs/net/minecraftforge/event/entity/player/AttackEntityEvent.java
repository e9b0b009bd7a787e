// Stand-in for Forge's AttackEntityEvent.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
