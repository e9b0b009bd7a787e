// Stand-in for Forge's ModLoadingContext: config registration; nothing is loaded or saved, so each value keeps its default.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
   private static final ModLoadingContext INSTANCE = new ModLoadingContext();

   public static ModLoadingContext get() {
      return INSTANCE;
   }

   public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
   }
}
