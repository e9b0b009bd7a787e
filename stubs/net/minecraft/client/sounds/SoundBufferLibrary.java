// Stand-in for Minecraft's SoundBufferLibrary.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
