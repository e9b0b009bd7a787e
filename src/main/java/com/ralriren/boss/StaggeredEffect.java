/*
 * A harmful mob effect that staggers players. inflict applies it, and locked lets other code ask
 * whether a player is currently held by it. inflict refuses on the client, for players failing the
 * state checks, for bonded players in the middle of listed suit abilities, and while a previous
 * stagger or its immunity is still running. On success it applies a 40-tick effect and stores an
 * immunity end time in persistent data. On a server player it also stops several suit abilities
 * and broadcasts the bond state.
 */
package com.ralriren.boss;

import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CapeShield;
import com.ralriren.common.ChainPull;
import com.ralriren.common.Cocoon;
import com.ralriren.common.Fury;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.Pierce;
import com.ralriren.common.SuitActions;
import com.ralriren.common.SuitDodge;
import com.ralriren.common.TightGrip;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class StaggeredEffect extends MobEffect {
    /**
     * Holds an absolute game time, compared against the level's game time rather than counted
     * down.
     */
    private static final String IMMUNITY = "SpawnVindicatorStunUntil";
    public static final int DURATION = 40;
    /**
     * Counted from the moment of infliction, so once the 40-tick effect ends another 120 ticks
     * pass before a new stagger can land.
     */
    public static final int IMMUNITY_TICKS = 160;

    public StaggeredEffect() {
        super(MobEffectCategory.HARMFUL, 0xD0C5AD);
    }

    /**
     * True only for a player who is alive, passes the two state checks and currently has the
     * stagger effect.
     */
    public static boolean locked(Entity entity) {
        return entity instanceof Player player && player.m_6084_() && !player.m_5833_()
                && !player.m_7500_() && player.m_21023_(BossContent.STAGGERED.get());
    }

    public static boolean inflict(Player player) {
        if (player.m_9236_().f_46443_ || !player.m_6084_() || player.m_5833_()
                || player.m_7500_() || player.m_150110_().f_35934_
                || SuitDodge.evasive(player) || Cocoon.active(player)) return false;
        // bonded players in the middle of an ability cannot be staggered
        if (Bonding.active(player) && (Hellbreaker.active(player) || NecroAttacks.busy(player)
                || Fury.active(player) || Pierce.active(player) || ChainPull.active(player)
                || TightGrip.active(player) || CapeShield.active(player)
                || CapeAxe.phase(player) == 1 || CapeAxe.phase(player) == 3
                || BattleMode.changing(player) || SuitDodge.active(player)
                || SuitActions.currentAction(player.m_20148_())
                != SuitActions.Action.NONE)) return false;
        long now = player.m_9236_().m_46467_();
        // A player already staggered, or whose stored end time is later than now, is refused; a
        // missing key reads as 0 and so never blocks.
        if (player.m_21023_(BossContent.STAGGERED.get())
                || player.getPersistentData().m_128454_(IMMUNITY) > now) return false;
        // The effect is not ambient, shows no particles but shows its icon. If the player rejects
        // it, no immunity is recorded.
        if (!player.m_7292_(new MobEffectInstance(BossContent.STAGGERED.get(), DURATION, 0,
                false, false, true))) return false;
        player.getPersistentData().m_128356_(IMMUNITY, now + IMMUNITY_TICKS);
        player.m_5810_();
        // The cleanup calls need a ServerPlayer, so they run only on that side; the necro stop
        // happens only while charging.
        if (player instanceof ServerPlayer serverPlayer) {
            SuitActions.interrupt(serverPlayer);
            TightGrip.release(serverPlayer);
            ChainPull.stop(serverPlayer);
            SuitDodge.stop(serverPlayer);
            if (NecroAttacks.charging(serverPlayer)) NecroAttacks.stop(serverPlayer);
            SpawnNetwork.broadcastBond(serverPlayer);
        }
        return true;
    }
}
