// Stand-in for Minecraft's Villager: villager data, trading that starts on interaction and special prices reset when it ends.
package net.minecraft.world.entity.npc;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
   private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);

   public Villager(EntityType<? extends Villager> type, Level level) {
      super(type, level);
   }

   public static AttributeSupplier.Builder m_35503_() {
      return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0);
   }

   public VillagerData m_7141_() {
      return this.villagerData;
   }

   public void m_34375_(VillagerData data) {
      this.villagerData = data;
   }

   public InteractionResult m_6071_(Player player, InteractionHand hand) {
      if (!this.m_9236_().f_46443_ && !this.m_6616_().isEmpty() && this.m_7962_() == null) {
         this.m_35540_(player);
         this.m_7189_(player);
      }
      return InteractionResult.m_19078_(this.m_9236_().f_46443_);
   }

   // Reputation and hero-of-the-village discounts need gossip and effects the stand-in lacks; the mod's mixin adds its own at the tail.
   private void m_35540_(Player player) {
   }

   @Override
   public void m_7189_(Player player) {
      boolean stopping = this.m_7962_() != null && player == null;
      super.m_7189_(player);
      if (stopping) {
         for (MerchantOffer offer : this.m_6616_()) offer.m_45376_();
      }
   }
}
