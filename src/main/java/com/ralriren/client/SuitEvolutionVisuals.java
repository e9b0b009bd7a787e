/*
 * Computes client-side suit evolution progress from 0 to 1 from the remaining evolution cooldown.
 */
package com.ralriren.client;

import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Cocoon;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SuitEvolution;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class SuitEvolutionVisuals {
    private SuitEvolutionVisuals() {}
    public static float progress(Player player, float partialTick) {
        // Progress is 0 whenever any of these guards fails.
        if (!player.m_6084_() || !Bonding.active(player) || BattleMode.engaged(player)
                || Cocoon.active(player) || ShadowWalk.active(player) || !SuitEvolution.unlocked(player)
                || !SuitEvolution.started(player)) return 0.0F;
        // One minus remaining over FORM, clamped: remaining of a quarter FORM gives 0.75.
        return Mth.m_14036_(1.0F - ClientCombatState.cooldown(player, "EvolutionRemaining", partialTick) / SuitEvolution.FORM, 0.0F, 1.0F);
    }
}
