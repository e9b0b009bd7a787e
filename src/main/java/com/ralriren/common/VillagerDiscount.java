package com.ralriren.common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Discounted villager trades for disguised or fully bonded human-form players.
 * Each offer's special price is offset so the cost reads eighty percent of the
 * original; the trade is closed as soon as the player stops qualifying.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class VillagerDiscount {
	/** Villagers currently trading with an eligible player. */
	private static final Map<Villager, WeakReference<Player>> SESSIONS = new WeakHashMap<>();

	/** Disguised, or fully bonded (phase 4) while in human form. */
	public static boolean eligible(Player p) {
		return p != null && p.m_6084_() && !p.m_5833_()
				&& (Disguise.active(p) || (Bonding.phase(p) == Bonding.ACTIVE && Humanity.human(p)));
	}

	/** Eighty percent of a price, rounded down, never below one. */
	public static int price(int count) {
		// The small epsilon lifts products that land just below a whole number; price(7) = 5,
		// price(10) = 8, price(1) = 1.
		return Math.max(1, (int) Math.floor(count * 0.8 + 1.0E-6));
	}

	/** Offsets each offer's special price so the displayed cost reads eighty
	 *  percent, and remembers the trading session. */
	public static void apply(Villager villager, Player p) {
		if (!eligible(p)) return;
		for (MerchantOffer offer : villager.m_6616_()) {
			int cost = offer.m_45358_().m_41613_();
			if (cost <= 1) continue; // a price of one cannot be lowered
			int base = offer.m_45352_().m_41613_();
			int markup = Math.max(0, Mth.m_14143_(base * offer.m_45375_() * offer.m_45378_()))
					+ offer.m_45377_();
			// The special price is set to the difference, so base plus markup plus it equals
			// price(cost); e.g. base 10, markup 2, cost 12 gives price 9 and a special price of
			// -3.
			offer.m_45353_(price(cost) - (base + markup));
		}
		SESSIONS.put(villager, new WeakReference<>(p));
	}

	/** Ends the trade when the player no longer qualifies, and forgets sessions
	 *  whose player is gone or no longer trading. */
	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent e) {
		if (e.getEntity().m_9236_().f_46443_
				|| !(e.getEntity() instanceof Villager v)) return;
		WeakReference<Player> owner = SESSIONS.get(v);
		if (owner == null) return;
		Player p = owner.get();
		// A cleared player reference or a different trading partner ends the session without
		// closing anything.
		if (p == null || v.m_7962_() != p) {
			SESSIONS.remove(v);
			return;
		}
		if (!eligible(p)) {
			// The player no longer qualifies: the trade is closed on both sides and the session is
			// forgotten.
			p.m_6915_();
			v.m_7189_(null);
			SESSIONS.remove(v);
		}
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent e) {
		SESSIONS.clear();
	}
}
