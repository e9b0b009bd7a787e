// Stand-in for Forge's LivingKnockBackEvent.
package net.minecraftforge.event.entity.living;

public class LivingKnockBackEvent {
}
