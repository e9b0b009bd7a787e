// Stand-in for Minecraft's VillagerProfession: a named villager job, registered under its name.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class VillagerProfession {
   public static final VillagerProfession f_35585_ = register("none");
   public static final VillagerProfession f_35589_ = register("cleric");
   public static final VillagerProfession f_35599_ = register("weaponsmith");
   private final String name;

   /**
    * Only a name; Minecraft's also carry job sites, wanted items and a work sound.
    */
   public VillagerProfession(String name) {
      this.name = name;
   }

   private static VillagerProfession register(String name) {
      VillagerProfession profession = new VillagerProfession(name);
      BuiltInRegistries.f_256735_.register(new ResourceLocation(name), profession);
      return profession;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
