// Stand-in for Forge's ModConfig: only the config types the mod registers under.
package net.minecraftforge.fml.config;

public class ModConfig {
   public enum Type {
      SERVER
   }
}
