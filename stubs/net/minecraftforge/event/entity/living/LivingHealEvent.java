// Stand-in for Forge's LivingHealEvent.
package net.minecraftforge.event.entity.living;

public class LivingHealEvent {
}
