// Stand-in for Forge's LivingDamageEvent.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
