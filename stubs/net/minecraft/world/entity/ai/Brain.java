// Stand-in for Minecraft's Brain: a mob's memories by memory type; no sensors or behaviours.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
   private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

   public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }

   @SuppressWarnings("unchecked")
   public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U)memories.get(type)); }

   public <U> void m_21936_(MemoryModuleType<U> type) { memories.remove(type); }
}
