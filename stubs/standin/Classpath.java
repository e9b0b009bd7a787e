// The stand-in host's view of the class path: the files under a folder, and a ResourceManager over data/ or assets/.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Classpath implements ResourceManager {
   private final Map<ResourceLocation, Resource> resources = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));

   // A pack of every "<root>/<namespace>/<path>" file on the class path, e.g. root "data" or "assets".
   public Classpath(String root) {
      // Each class path entry is one source and the first one wins a name, with no pack metadata
      // or pack order, unlike vanilla's MultiPackResourceManager, where the top pack overrides.
      files(root + "/").forEach((name, open) -> {
         String rest = name.substring(root.length() + 1);
         int slash = rest.indexOf('/');
         if (slash > 0) resources.put(new ResourceLocation(rest.substring(0, slash), rest.substring(slash + 1)), new Resource(root, open));
      });
   }

   @Override
   public Optional<Resource> m_213713_(ResourceLocation id) {
      return Optional.ofNullable(resources.get(id));
   }

   @Override
   public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
      Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
      resources.forEach((id, r) -> {
         if (id.m_135815_().startsWith(directory + "/") && filter.test(id)) out.put(id, r);
      });
      return out;
   }

   // Every file on the class path whose name starts with the prefix, by name ("a/b/c.json"), first entry winning.
   public static Map<String, IoSupplier<InputStream>> files(String prefix) {
      Map<String, IoSupplier<InputStream>> out = new TreeMap<>();
      for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
         Path root = Path.of(entry);
         try {
            if (Files.isDirectory(root)) {
               Path base = root.resolve(prefix);
               if (!Files.isDirectory(base)) continue;
               try (Stream<Path> walk = Files.walk(base)) {
                  walk.filter(Files::isRegularFile).forEach(p -> {
                     String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                     if (name.startsWith(prefix)) out.putIfAbsent(name, () -> Files.newInputStream(p));
                  });
               }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
               try (JarFile jar = new JarFile(root.toFile())) {
                  for (JarEntry e : (Iterable<JarEntry>)jar.stream()::iterator) {
                     if (!e.isDirectory() && e.getName().startsWith(prefix)) {
                        String name = e.getName();
                        out.putIfAbsent(name, () -> {
                           JarFile j = new JarFile(root.toFile());
                           return new java.io.FilterInputStream(j.getInputStream(j.getEntry(name))) {
                              @Override public void close() throws IOException { super.close(); j.close(); }
                           };
                        });
                     }
                  }
               }
            }
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
      return out;
   }
}
