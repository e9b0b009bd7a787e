// Stand-in for Minecraft's WrappedGoal: a goal in a selector with its priority and running state.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Equality is identity here, so adding one goal twice makes two entries; Minecraft's wrapper
 * compares by the wrapped goal.
 */
public class WrappedGoal extends Goal {
   private final Goal goal;
   private final int priority;
   private boolean isRunning;

   public WrappedGoal(int priority, Goal goal) {
      this.priority = priority;
      this.goal = goal;
   }

   public boolean m_26002_(WrappedGoal other) { return m_6767_() && other.priority < priority; }
   public boolean m_7620_() { return isRunning; }

   @Override public boolean m_8036_() { return goal.m_8036_(); }
   @Override public boolean m_8045_() { return goal.m_8045_(); }
   @Override public boolean m_6767_() { return goal.m_6767_(); }
   @Override public boolean m_183429_() { return goal.m_183429_(); }
   @Override public void m_8037_() { goal.m_8037_(); }
   @Override public EnumSet<Flag> m_7684_() { return goal.m_7684_(); }

   @Override
   public void m_8056_() {
      if (isRunning) return;
      isRunning = true;
      goal.m_8056_();
   }

   @Override
   public void m_8041_() {
      if (!isRunning) return;
      isRunning = false;
      goal.m_8041_();
   }
}
