// Stand-in for Minecraft's SimplePreparableReloadListener: prepares a value in the background, then applies it on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
   @Override
   public final CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
         ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
      return CompletableFuture.supplyAsync(() -> m_5944_(manager, preparationsProfiler), backgroundExecutor)
            .thenCompose(barrier::m_6769_)
            .thenAcceptAsync(prepared -> m_5787_(prepared, manager, reloadProfiler), gameExecutor);
   }

   protected abstract T m_5944_(ResourceManager manager, ProfilerFiller profiler);

   protected abstract void m_5787_(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
