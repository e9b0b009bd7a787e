/*
 * Watches player deaths at highest priority and, on a roll below 0.05, cancels the death and
 * restores the player instead. eligible requires a bonded player at zero or less health who passes
 * the NoHandsCanHold, m_5833_ and m_213877_ checks. attempt checks eligibility again, so it can
 * also be called directly with a chosen roll.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Hell Rebirth: a bonded player may rarely survive a fatal blow, regaining health and necroplasm. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellRebirth {
    public static final float CHANCE = 0.05F;

    private HellRebirth() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && eligible(player) && attempt(player, player.m_217043_().m_188501_())) {
            event.setCanceled(true);
        }
    }

    private static boolean eligible(ServerPlayer player) {
        return !NoHandsCanHold.active(player) && Bonding.active(player) && player.m_21223_() <= 0.0F && !player.m_5833_() && !player.m_213877_();
    }

    public static boolean attempt(ServerPlayer player, float roll) {
        // Only 0 ≤ roll < 0.05 rescues: 0.049 succeeds, while 0.05, negative values, NaN and
        // infinities fail.
        if (!eligible(player) || !Float.isFinite(roll) || roll < 0.0F || roll >= CHANCE) {
            return false;
        }
        // Health becomes 10, or m_21233_ if that is lower; necroplasm then rises by 100 through
        // SuitModes.setNecroplasm.
        player.m_21153_(Math.min(10.0F, player.m_21233_()));
        player.f_20919_ = 0;
        player.f_19789_ = 0.0F;
        SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) + 100);
        BattleMode.deathRescue(player);
        NecroAttacks.deathBurst(player);
        player.m_5661_(Component.m_237115_("passive.ralriren.hell_rebirth"), true);
        SpawnNetwork.broadcastBond(player);
        return true;
    }
}
