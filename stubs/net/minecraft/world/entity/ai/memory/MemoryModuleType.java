// Stand-in for Minecraft's MemoryModuleType: a kind of brain memory; value types the stand-in lacks are left open.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
   public static final MemoryModuleType<?> f_26326_ = new MemoryModuleType<>();
   public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>();
   public static final MemoryModuleType<?> f_26370_ = new MemoryModuleType<>();
   public static final MemoryModuleType<?> f_26371_ = new MemoryModuleType<>();
   public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
   public static final MemoryModuleType<LivingEntity> f_26382_ = new MemoryModuleType<>();

   private MemoryModuleType() {
   }
}
