// Stand-in for Minecraft's SoundType: a block's set of sounds, known by constant only (sounds play nothing here).
package net.minecraft.world.level.block;

public class SoundType {
   public static final SoundType f_56742_ = new SoundType();
   public static final SoundType f_56725_ = new SoundType();
}
