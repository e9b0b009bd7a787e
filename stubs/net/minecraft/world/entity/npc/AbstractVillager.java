// Stand-in for Minecraft's AbstractVillager: a merchant mob with its offers and current trading player.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Npc {
   private final MerchantOffers offers = new MerchantOffers();
   private Player tradingPlayer;

   protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
      super(type, level);
   }

   /**
    * Never filled here; in Minecraft the first call here generates the trades.
    */
   public MerchantOffers m_6616_() {
      return this.offers;
   }

   public Player m_7962_() {
      return this.tradingPlayer;
   }

   public void m_7189_(Player player) {
      this.tradingPlayer = player;
   }
}
