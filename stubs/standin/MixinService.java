// The stand-in host's Mixin service: hands the served Mixin library classes and bytecode from the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Records the transformer factory that Mixin offers and the phase setter it wires into static
 * fields, then builds the transformer from that factory in init, so init needs offer to have run
 * first; MixinAgent reads these fields to mix loading classes and to move the phase on. Classes
 * and bytecode come from this class's own loader, and getClassNode ignores runTransformers.
 */
public class MixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
   static IMixinTransformerFactory factory;
   static IConsumer<MixinEnvironment.Phase> phase;
   static IMixinTransformer transformer;

   private static ClassLoader loader() {
      return MixinService.class.getClassLoader();
   }

   @Override public String getName() { return "ralriren stand-in"; }
   @Override public boolean isValid() { return true; }
   @Override public IClassProvider getClassProvider() { return this; }
   @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
   @Override public ITransformerProvider getTransformerProvider() { return null; }
   @Override public IClassTracker getClassTracker() { return null; }
   @Override public IMixinAuditTrail getAuditTrail() { return null; }
   @Override public Collection<String> getPlatformAgents() { return List.of(); }
   @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(this.getName()); }
   @Override public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }
   @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }

   @Override public void offer(IMixinInternal internal) {
      if (internal instanceof IMixinTransformerFactory f) factory = f;
      super.offer(internal);
   }

   @Override public void wire(MixinEnvironment.Phase p, IConsumer<MixinEnvironment.Phase> setter) {
      super.wire(p, setter);
      phase = setter;
   }

   @Override public void init() {
      transformer = factory.createTransformer();
      super.init();
   }

   @Override public URL[] getClassPath() { return new URL[0]; }
   @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, loader()); }
   @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader()); }
   @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader()); }

   @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return this.getClassNode(name, true); }
   @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
      return this.getClassNode(name, runTransformers, ClassReader.EXPAND_FRAMES);
   }
   @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
      try (InputStream in = loader().getResourceAsStream(name.replace('.', '/') + ".class")) {
         if (in == null) throw new ClassNotFoundException(name);
         ClassNode node = new ClassNode();
         new ClassReader(in).accept(node, flags);
         return node;
      }
   }
}
