// Stand-in for Minecraft's BossEvent.
package net.minecraft.world;

public abstract class BossEvent {
}
