// Stand-in for Minecraft's PreparableReloadListener: reloads in two steps, preparing off-thread and applying after the barrier.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface PreparableReloadListener {
   CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
         ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

   interface PreparationBarrier {
      <T> CompletableFuture<T> m_6769_(T value);
   }
}
