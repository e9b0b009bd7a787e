// Stand-in for Minecraft's VillagerData: an immutable villager type, profession and level.
package net.minecraft.world.entity.npc;

/**
 * Unlike Minecraft's, this stub has no codec and no getters for type or level; only the profession
 * can be read.
 */
public final class VillagerData {
   private final VillagerType type;
   private final VillagerProfession profession;
   private final int level;

   public VillagerData(VillagerType type, VillagerProfession profession, int level) {
      this.type = type;
      this.profession = profession;
      this.level = Math.max(1, level);
   }

   public VillagerProfession m_35571_() {
      return this.profession;
   }

   public VillagerData m_35567_(VillagerType type) {
      return new VillagerData(type, this.profession, this.level);
   }

   public VillagerData m_35565_(VillagerProfession profession) {
      return new VillagerData(this.type, profession, this.level);
   }

   public VillagerData m_35561_(int level) {
      return new VillagerData(this.type, this.profession, level);
   }
}
