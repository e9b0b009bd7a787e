package com.ralriren.client;

import com.ralriren.common.SlashingFlurry;
import com.ralriren.treasure.SpiritRelics;

import net.minecraft.world.entity.player.Player;

/** Shared appearance for every client-rendered chain. */
public final class ChainGlow {
    private ChainGlow() {}

    /** Full brightness while the slashing flurry is active, otherwise the given light. */
    public static int light(Player player, int ordinary) {
        return SlashingFlurry.active(player) ? 15728880 : ordinary;
    }

    public static float red(Player p) {
        // During the flurry, red pulses between 0.565 and 0.635 with the player's tick count.
        return SlashingFlurry.active(p) ? 0.60F + 0.035F * (float) Math.sin(p.f_19797_ * 0.09F) : 1.0F;
    }

    public static boolean heated(Player p) {
        return SpiritRelics.active(p, SpiritRelics.Kind.FLAMING_HEART);
    }

    public static float green(Player p) { return heated(p) ? 0.72F : 1.0F; }

    public static float blue(Player p) {
        // The flurry tint takes precedence over the flaming heart for blue. Green ignores the
        // flurry.
        return SlashingFlurry.active(p) ? 0.68F : heated(p) ? 0.64F : 1.0F;
    }
}
