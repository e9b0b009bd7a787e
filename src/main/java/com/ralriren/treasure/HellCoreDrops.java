/*
 * Adds a hell core item to mob drops. bounty can mark an entity in advance with a 1% roll. When a
 * boss dies, drops gives it a fresh random roll with a 5% chance. add reads and clears the mark,
 * checks the event and a game rule, and adds the item entity.
 */
package com.ralriren.treasure;

import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.VindicatorBoss;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellCoreDrops {
    /**
     * Persistent-data key of the boolean mark that bounty sets and add consumes.
     */
    private static final String PENDING = "ralriren:BountyHellCore";

    private HellCoreDrops() {
    }

    public static void bounty(LivingEntity target, float roll) {
        if (roll(roll, 0.01F))
            target.getPersistentData().m_128379_(PENDING, true);
    }

    public static boolean roll(float roll, float chance) {
        // NaN, infinities and negatives never win; for example roll 0.03 with chance 0.05 wins,
        // and 0.05 itself does not.
        return Float.isFinite(roll) && roll >= 0.0F && roll < chance;
    }

    public static boolean boss(LivingEntity entity) {
        return entity instanceof AngelBoss || entity instanceof VindicatorBoss;
    }

    public static boolean add(LivingDropsEvent event, float roll) {
        LivingEntity entity = event.getEntity();
        // The mark is read and removed before any early return, so a marked entity never keeps it
        // past its drops event, even when the drop is refused.
        boolean bounty = entity.getPersistentData().m_128471_(PENDING);
        entity.getPersistentData().m_128473_(PENDING);
        // No drop on cancelled events, on the client side, or when the checked boolean game rule
        // is off.
        if (event.isCanceled() || entity.m_9236_().f_46443_
                || !entity.m_9236_().m_46469_().m_46207_(GameRules.f_46135_))
            return false;
        if (!bounty && !(boss(entity) && roll(roll, 0.05F)))
            return false;
        // The core spawns at the entity's position, 0.25 blocks higher.
        event.getDrops().add(new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + 0.25, entity.m_20189_(), new ItemStack(HellTreasure.CORE.get())));
        return true;
    }

    /**
     * receiveCanceled lets add clear the mark on cancelled events too; add itself still refuses to
     * drop for those.
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void drops(LivingDropsEvent event) {
        // Non-bosses get 1.0, which can never win the 5% roll, so for them only a bounty mark
        // yields a core.
        add(event, boss(event.getEntity()) ? event.getEntity().m_217043_().m_188501_() : 1.0F);
    }
}
