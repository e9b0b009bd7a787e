/*
 * Adds the necro fragment to loot and trade. Three entity types get a chance to drop it on death,
 * and one shared trade listing goes into a villager profession's level-5 trades and the wandering
 * trader's rare trades.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class NecroEconomy {
    /**
     * Returns true for rolls below 0.10 on one of the three types, a 10% chance for a uniform roll
     * in 0..1.
     */
    public static boolean drops(EntityType<?> type, float roll) {
        return roll < .10F && (type == EntityType.f_20495_ || type == EntityType.f_20459_
                || type == EntityType.f_20493_);
    }

    @SubscribeEvent
    public static void death(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        // Drops happen on the server side only, adding one fragment half a block above the mob's
        // feet.
        if (!mob.m_9236_().f_46443_
                && drops(mob.m_6095_(), mob.m_217043_().m_188501_())) {
            event.getDrops().add(new ItemEntity(mob.m_9236_(), mob.m_20185_(), mob.m_20186_() + .5, mob.m_20189_(),
                    new ItemStack(RalriRen.NECRO_FRAGMENT.get())));
        }
    }

    public static VillagerTrades.ItemListing offer() {
        // Each call builds a fresh offer: 25 plus a random extra of the price item for one
        // fragment, with 2 uses, 30 experience and a 0.05 price multiplier.
        return (trader, random) -> new MerchantOffer(
                new ItemStack(Items.f_42616_, 25 + random.m_188503_(11)),
                new ItemStack(RalriRen.NECRO_FRAGMENT.get()), 2, 30, .05F);
    }

    @SubscribeEvent
    public static void cleric(VillagerTradesEvent event) {
        if (event.getType() == VillagerProfession.f_35589_) {
            event.getTrades().get(5).add(offer());
        }
    }

    @SubscribeEvent
    public static void wandering(WandererTradesEvent event) {
        event.getRareTrades().add(offer());
    }
}
