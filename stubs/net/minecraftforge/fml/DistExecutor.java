// Stand-in for Forge's DistExecutor: the stand-in host is a client (with its integrated server), so client code runs.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
   private static final Dist DIST = Dist.CLIENT;

   public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
      if (dist == DIST) toRun.get().run();
   }
}
