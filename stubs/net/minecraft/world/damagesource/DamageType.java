// Stand-in for Minecraft's DamageType: a damage type's message id and the food exhaustion it causes.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
