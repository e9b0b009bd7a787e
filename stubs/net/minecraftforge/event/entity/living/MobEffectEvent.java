// Stand-in for Forge's MobEffectEvent.
package net.minecraftforge.event.entity.living;

public class MobEffectEvent {
}
