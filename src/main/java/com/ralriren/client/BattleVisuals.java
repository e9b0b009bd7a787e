/*
 * Turns bonding data and client combat timers into blend factors for battle visuals, passing most
 * of them through ClientBondState.smooth.
 */
package com.ralriren.client;

import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class BattleVisuals {
    /**
     * BattleAge from the bond data plus the progress reported by ClientCombatState.since.
     */
    public static float age(Player player, float partialTick) {
        return Bonding.data(player).m_128451_("BattleAge") + ClientCombatState.since(player, partialTick);
    }

    public static float absorbed(Player player, float partialTick) {
        return switch (BattleMode.phase(player)) {
            // For example, an age of 21 in phase 1 gives smooth(0.5); phase 3 counts down over
            // BattleMode.REVERT.
            case 1 -> ClientBondState.smooth(age(player, partialTick) / 42.0F);
            case 2 -> 1.0F;
            case 3 -> 1.0F - ClientBondState.smooth(age(player, partialTick) / BattleMode.REVERT);
            default -> 0.0F;
        };
    }

    public static float armor(Player player, float partialTick) {
        return switch (BattleMode.phase(player)) {
            // Armor starts only at age 40 and reaches smooth(1) at 60; in phase 3 it retreats over
            // 18.
            case 1 -> ClientBondState.smooth((age(player, partialTick) - 40.0F) / 20.0F);
            case 2 -> 1.0F;
            case 3 -> 1.0F - ClientBondState.smooth(age(player, partialTick) / 18.0F);
            default -> 0.0F;
        };
    }

    public static float shield(Player player, float partialTick) {
        CompoundTag data = Bonding.data(player);
        // While ShieldTicks is positive, the factor rises over the first 9 of ShieldAge and is
        // scaled down once the ShieldTicks cooldown falls below 12. After that, only the
        // ShieldRetract cooldown divided by 12 is used.
        if (data.m_128451_("ShieldTicks") > 0) {
            return ClientBondState.smooth((data.m_128451_("ShieldAge") + ClientCombatState.since(player, partialTick))
                / 9.0F)
                * ClientBondState.smooth(ClientCombatState.cooldown(player, "ShieldTicks", partialTick)
                / 12.0F);
        }
        return ClientBondState.smooth(ClientCombatState.cooldown(player, "ShieldRetract", partialTick)
            / 12.0F);
    }
}
