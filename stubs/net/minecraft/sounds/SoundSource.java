// Stand-in for Minecraft's SoundSource: the volume categories a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
   MASTER, MUSIC, BLOCKS, HOSTILE, PLAYERS, AMBIENT
}
