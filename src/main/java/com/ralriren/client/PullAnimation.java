/*
 * Turns the chain-pull values synced in a player's bond data into 0..1 animation weights, adding a
 * partial tick so motion is smooth between ticks.
 */
package com.ralriren.client;

import com.ralriren.common.Bonding;
import com.ralriren.common.ChainPull;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Chain-pull animation timing read from the player's bond data. */
public final class PullAnimation {
    public static boolean left(Player p) {
        return Bonding.data(p).m_128471_("PullBattle");
    }

    public static float age(Player p, float partial) {
        return Bonding.data(p).m_128451_("PullAge") + ClientCombatState.since(p, partial);
    }

    public static float weight(Player p, float partial) {
        // Full weight while the pull is active; afterwards it follows the remaining retract
        // cooldown over 6 ticks.
        return ChainPull.active(p) ? 1f : Mth.m_14036_(ClientCombatState.cooldown(p, "PullRetract", partial) / 6f, 0f, 1f);
    }

    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        // Smoothstep on the clamped input; 0.5 maps to 0.5 and 0.25 to 0.15625.
        return t * t * (3f - 2f * t);
    }

    public static float cast(Player p, float partial) {
        return smooth(age(p, partial) / Math.max(2, Bonding.data(p).m_128451_("PullLaunch")));
    }

    public static float yank(Player p, float partial) {
        // Starts after PullLaunch ticks and completes 7 ticks later.
        return smooth((age(p, partial) - Bonding.data(p).m_128451_("PullLaunch")) / 7f);
    }
}
