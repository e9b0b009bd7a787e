// Stand-in for Minecraft's CollisionContext: which entity a shape query is for (shapes here don't depend on it).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
   static CollisionContext m_82750_(Entity entity) {
      return new CollisionContext() {};
   }
}
