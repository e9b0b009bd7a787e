// Stand-in for Minecraft's ResourceManager: the loaded packs' files by id, and listings under a directory; the host supplies one.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
   Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter);
}
