// Stand-in for Minecraft's LevelEntityGetter: visits a level's entities in a box.
package net.minecraft.world.level.entity;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
   <U extends T> void m_142137_(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> visitor);
}
