// Stand-in for Minecraft's WalkAnimationState: limb swing speed, eased toward the movement each tick.
package net.minecraft.world.entity;

public class WalkAnimationState {
   private float speed;

   public void m_267566_(float newSpeed, float factor) {
      speed += (newSpeed - speed) * factor;
   }

   public float m_267731_() { return speed; }
}
