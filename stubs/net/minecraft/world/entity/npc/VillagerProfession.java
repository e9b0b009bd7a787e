// Stand-in for Minecraft's VillagerProfession: a named villager job.
package net.minecraft.world.entity.npc;

public final class VillagerProfession {
   public static final VillagerProfession f_35585_ = new VillagerProfession("none");
   public static final VillagerProfession f_35589_ = new VillagerProfession("cleric");
   public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");
   private final String name;

   public VillagerProfession(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
