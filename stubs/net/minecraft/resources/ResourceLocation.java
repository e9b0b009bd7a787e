// Stand-in for Minecraft's ResourceLocation: a validated namespace:path id, ordered by path then namespace.
package net.minecraft.resources;

/**
 * Parses and checks namespace:path ids, defaulting the namespace to minecraft; bad characters
 * throw IllegalArgumentException here, where Minecraft throws its ResourceLocationException.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
   private final String namespace, path;

   public ResourceLocation(String namespace, String path) {
      if (!valid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.") || !valid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./"))
         throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
      this.namespace = namespace;
      this.path = path;
   }

   public ResourceLocation(String id) {
      this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')).isEmpty() ? "minecraft" : id.substring(0, id.indexOf(':')),
            id.substring(id.indexOf(':') + 1));
   }

   public static ResourceLocation m_135820_(String id) {
      try {
         return new ResourceLocation(id);
      } catch (IllegalArgumentException e) {
         return null;
      }
   }

   private static boolean valid(String s, String allowed) {
      for (int i = 0; i < s.length(); i++) if (allowed.indexOf(s.charAt(i)) < 0) return false;
      return true;
   }

   public String m_135815_() {
      return path;
   }

   public String m_135827_() {
      return namespace;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
   }

   @Override
   public int hashCode() {
      return 31 * namespace.hashCode() + path.hashCode();
   }

   public int compareTo(ResourceLocation other) {
      int i = path.compareTo(other.path);
      return i != 0 ? i : namespace.compareTo(other.namespace);
   }

   @Override
   public String toString() {
      return namespace + ":" + path;
   }
}
