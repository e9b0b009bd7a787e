// Stand-in for Minecraft's Sound.
package net.minecraft.client.resources.sounds;

public class Sound {
}
