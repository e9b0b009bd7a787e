/*
 * Keeps each player's spawn-token balance as an int in persistent data, clamped to the range 0 to
 * MAX. credit and spend change the server copy. mirror copies the server balance into the Bonding
 * compound, which balance reads on the client side. The clone handler carries the balance over to
 * the new player entity.
 */
package com.ralriren.treasure;

import com.ralriren.common.Bonding;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SpawnTokens {
    /**
     * NBT key used both in persistent data and in the Bonding compound.
     */
    public static final String KEY = "SpawnTokenBalance";
    public static final int MAX = 1_000_000_000;

    public static int balance(Player player) {
        // On the client side the value comes from the mirrored Bonding data; on the server it
        // comes from persistent data, so clients see changes only after mirror runs.
        CompoundTag data = player.m_9236_().f_46443_ ? Bonding.data(player) : player.getPersistentData();
        // A missing key reads as 0, and stored values outside the range are clamped when read.
        return Math.max(0, Math.min(MAX, data.m_128451_(KEY)));
    }

    public static boolean credit(ServerPlayer player) {
        int current = balance(player);
        // Crediting stops at MAX, so current + 1 can never overflow.
        if (current >= MAX)
            return false;
        player.getPersistentData().m_128405_(KEY, current + 1);
        return true;
    }

    public static boolean spend(ServerPlayer player, int amount) {
        // Negative amounts are refused; an amount of zero succeeds without changing the balance.
        if (amount < 0 || balance(player) < amount)
            return false;
        player.getPersistentData().m_128405_(KEY, balance(player) - amount);
        return true;
    }

    /**
     * Ensures the ralriren_bond compound exists before Bonding.data is written.
     */
    public static void mirror(ServerPlayer player) {
        // 10 is the NBT compound tag type
        if (!player.getPersistentData().m_128425_("ralriren_bond", 10))
            player.getPersistentData().m_128365_("ralriren_bond", new CompoundTag());
        // Writes the clamped server balance, not the raw stored int.
        Bonding.data(player).m_128405_(KEY, balance(player));
    }

    /**
     * LOWEST priority lets this copy run after other clone handlers, so it is the last write to
     * the key; the original's balance is clamped on the way through balance.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        event.getEntity().getPersistentData().m_128405_(KEY, balance(event.getOriginal()));
    }
}
