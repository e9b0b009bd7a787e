// Stand-in for Minecraft's Particle: a client-side effect with a level and position; removed on request; nothing simulates or draws it.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
   protected final ClientLevel f_107208_;
   protected double f_107212_;
   protected double f_107213_;
   protected double f_107214_;
   protected boolean f_107220_;

   protected Particle(ClientLevel level, double x, double y, double z) {
      this.f_107208_ = level;
      this.f_107212_ = x;
      this.f_107213_ = y;
      this.f_107214_ = z;
   }

   public void m_107274_() {
      f_107220_ = true;
   }

   public boolean m_107276_() {
      return !f_107220_;
   }
}
