// Stand-in for Photon's FXHelper: finds effect presets (assets/<ns>/fx/<path>.fx) on the classpath; their binary contents are not decoded, so a found preset has no objects.
package com.lowdragmc.photon.client.fx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class FXHelper {
   private static final Map<ResourceLocation, FX> CACHE = new HashMap<>();

   public static FX getFX(ResourceLocation location) {
      return CACHE.computeIfAbsent(location, l -> FXHelper.class.getClassLoader()
         .getResource("assets/" + l.m_135827_() + "/fx/" + l.m_135815_() + ".fx") == null ? null : new FX(List.of()));
   }

   public static void clearCache() {
      CACHE.clear();
   }
}
