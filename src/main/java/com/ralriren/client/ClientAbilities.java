/*
 * Reads flags and progress from the player's synced bond tag to decide, on the client, camouflage
 * and healing state, using Bonding and SuitModes for the bond and mode checks.
 */
package com.ralriren.client;

import com.ralriren.common.Bonding;
import com.ralriren.common.SuitModes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Client-only interpretations of already synchronised NBT. */
public final class ClientAbilities {
    private ClientAbilities() {}

    /**
     * True only when m_6084_ holds, m_213877_ does not, the bond is active, the suit is in mode 1
     * and Camouflaged is set.
     */
    public static boolean hidden(Player p) {
        return p.m_6084_() && !p.m_213877_() && Bonding.active(p)
            && SuitModes.current(p) == 1
            && Bonding.data(p).m_128471_("Camouflaged");
    }

    /** Eased camouflage blend from 0 to 1 while the suit is in mode 1. */
    public static float camoWrap(Player p, float partial) {
        if (!Bonding.active(p) || SuitModes.current(p) != 1) return 0.0F;
        if (hidden(p)) return 1.0F;
        CompoundTag d = Bonding.data(p);
        int progress = d.m_128451_("CamoProgress");
        // The blend continues from CamoProgress by the time since SyncTick and completes over 20
        // ticks; e.g. progress 10 with 5 elapsed gives smooth(0.75) = 0.84375.
        if (progress <= 0) return 0.0F;
        float elapsed = Math.max(0, p.m_9236_().m_46467_() - d.m_128454_("SyncTick") + partial);
        return ClientBondState.smooth(Mth.m_14036_((progress + elapsed) / 20.0F, 0.0F, 1.0F));
    }

    public static boolean healing(Player p) {
        return p.m_6084_() && !p.m_213877_() && Bonding.active(p)
            && Bonding.data(p).m_128471_("Healing");
    }
}
