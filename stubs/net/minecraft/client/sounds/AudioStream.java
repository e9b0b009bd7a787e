// Stand-in for Minecraft's AudioStream.
package net.minecraft.client.sounds;

public interface AudioStream extends java.io.Closeable {
}
