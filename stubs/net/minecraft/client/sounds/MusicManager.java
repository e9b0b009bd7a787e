// Stand-in for Minecraft's MusicManager: the stand-in never starts vanilla music, so there is nothing to stop.
package net.minecraft.client.sounds;

public class MusicManager {
   public void m_120186_() {
   }
}
