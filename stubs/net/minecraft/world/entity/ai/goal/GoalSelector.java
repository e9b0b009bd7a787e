// Stand-in for Minecraft's GoalSelector: prioritised goals; each tick stops finished goals and starts usable ones whose
// flags are free or held by lower-priority interruptable goals, then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
   private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
   private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

   public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

   public void m_25373_() {
      for (WrappedGoal wrapped : availableGoals) if (wrapped.m_7620_() && !wrapped.m_8045_()) wrapped.m_8041_();
      lockedFlags.values().removeIf(wrapped -> !wrapped.m_7620_());
      for (WrappedGoal wrapped : availableGoals) {
         if (wrapped.m_7620_() || !replaceable(wrapped) || !wrapped.m_8036_()) continue;
         for (Goal.Flag flag : wrapped.m_7684_()) {
            WrappedGoal old = lockedFlags.put(flag, wrapped);
            if (old != null) old.m_8041_();
         }
         wrapped.m_8056_();
      }
      m_186081_(true);
   }

   private boolean replaceable(WrappedGoal goal) {
      for (Goal.Flag flag : goal.m_7684_()) {
         WrappedGoal old = lockedFlags.get(flag);
         if (old != null && !old.m_26002_(goal)) return false;
      }
      return true;
   }

   public void m_186081_(boolean all) {
      for (WrappedGoal wrapped : availableGoals) if (wrapped.m_7620_() && (all || wrapped.m_183429_())) wrapped.m_8037_();
   }
}
