// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that does all its work on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
   @Override
   default CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
         ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor) {
      return barrier.<Void>m_6769_(null).thenRunAsync(() -> m_6213_(manager), gameExecutor);
   }

   void m_6213_(ResourceManager manager);
}
