// The stand-in host's java agent: applies the mod's mixins with the served Mixin library as classes load.
package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent implements ClassFileTransformer {
   private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
      "com/google/", "standin/Mixin"};

   public static void premain(String args, Instrumentation inst) {
      inst.addTransformer(new MixinAgent());
      MixinBootstrap.init();
      for (String config : (args == null ? "" : args).split(",")) if (!config.isBlank()) Mixins.addConfiguration(config.trim());
      MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
      MixinService.phase.accept(MixinEnvironment.Phase.DEFAULT);
   }

   @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
      if (loader == null || redefined != null || name == null) return null;
      for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
      if (MixinService.transformer == null) return null;
      try {
         String dotted = name.replace('/', '.');
         byte[] out = MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
         return out == bytes ? null : out;
      } catch (Throwable t) {
         // The JVM would swallow this and load the class unmixed: a mixin that fails to apply stops the run. Written straight
         // to the process's stderr, since a test runner's captured System.err is lost on halt.
         PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
         for (Throwable cause = t; cause != null; cause = cause.getCause()) err.println(cause);
         err.println("A mixin failed to apply to " + name + ": the run stops (exit 70).");
         Runtime.getRuntime().halt(70);
         return null;
      }
   }
}
