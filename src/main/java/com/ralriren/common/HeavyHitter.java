/*
 * Runs a 900-tick form stored in the player's Bonding data. request pays the BattleMode-adjusted
 * cost to start it or, while it runs, to upgrade it to the spiked fist. tickPlayer ages the form,
 * counts down the cooldown and retract timers, and calls end when the form lapses or its
 * conditions fail. end starts the cooldown, and a LOWEST-priority damage handler applies bleeding
 * while damaging holds.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A timed brawler form that requires an empty main hand.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class HeavyHitter {
	private HeavyHitter() {
	}

	public static final int DURATION = 900;
	public static final int COOLDOWN = 400;
	public static final int COST = 15;
	public static final int UPGRADE_COST = 5;

	/**
	 * Only HeavyTicks above zero counts, so the retract ticks after end are not active.
	 */
	public static boolean active(Player player) {
		return Bonding.active(player) && player.m_6084_() && !player.m_5833_()
				&& Bonding.data(player).m_128451_("HeavyTicks") > 0;
	}

	/**
	 * The main-hand and skill checks are repeated on each hit, not only at activation.
	 */
	public static boolean damaging(Player player) {
		return active(player) && player.m_21205_().m_41619_()
				&& SkillProgress.has(player, "unarmed_damage");
	}

	public static boolean fist(Player player) {
		return active(player) && Bonding.data(player).m_128471_("HeavyFist");
	}

	public static boolean request(ServerPlayer player) {
		if (Interrogated.active(player))
			return false;
		if (Rooted.locked(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
				|| player.m_5803_() || SuitDodge.active(player) || BattleMode.changing(player)
				|| !player.m_21205_().m_41619_() || !SkillProgress.has(player, "unarmed_damage"))
			return false;
		CompoundTag data = Bonding.data(player);
		if (active(player)) {
			// While the form is active, a second request upgrades it to the spiked fist.
			if (StreetFight.active(player) || data.m_128471_("HeavyFist")
					|| !SkillProgress.has(player, "spike_fist")
					|| data.m_128451_("HeavyAge") < 12
					|| SuitModes.necroplasm(player) < BattleMode.attackCost(player, UPGRADE_COST))
				return false;
			// Reached only with spike_fist, without StreetFight, once and after 12 ticks of age.
			// HeavyMorphAge restarts so the morph counts from the upgrade, and HeavyTicks is
			// untouched, so the upgrade does not lengthen the form.
			data.m_128379_("HeavyFist", true);
			data.m_128405_("HeavyMorphAge", 0);
			data.m_128405_("Necroplasm", SuitModes.necroplasm(player)
					- BattleMode.attackCost(player, UPGRADE_COST));
		} else {
			if (data.m_128451_("HeavyCooldown") > 0
					|| SuitModes.necroplasm(player) < BattleMode.attackCost(player, COST))
				return false;
			// A fresh start resets age, morph, retract and fist state so nothing carries over from
			// the last use.
			data.m_128405_("HeavyTicks", DURATION);
			data.m_128405_("HeavyAge", 0);
			data.m_128405_("HeavyMorphAge", 0);
			data.m_128405_("HeavyRetract", 0);
			data.m_128379_("HeavyFist", false);
			data.m_128405_("Necroplasm", SuitModes.necroplasm(player)
					- BattleMode.attackCost(player, COST));
		}
		SuitAbilities.reveal(player);
		SkillEffects.maintain(player);
		AbilitySounds.alternate(player, "heavy_form", .7F, 6, 33);
		SpawnNetwork.broadcastBond(player);
		return true;
	}

	/**
	 * Returns when already ended, so repeated calls do not restart the cooldown or retract.
	 */
	public static void end(Player player) {
		CompoundTag data = Bonding.data(player);
		if (data.m_128451_("HeavyTicks") <= 0)
			return;
		data.m_128405_("HeavyTicks", 0);
		data.m_128405_("HeavyCooldown", COOLDOWN);
		// Ticks left for the fists to retract.
		data.m_128405_("HeavyRetract", 12);
		if (player instanceof ServerPlayer serverPlayer) {
			SkillEffects.maintain(serverPlayer);
			SpawnNetwork.broadcastBond(serverPlayer);
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		tickPlayer(player);
	}

	public static void tickPlayer(ServerPlayer player) {
		CompoundTag data = Bonding.data(player);
		if (data.m_128451_("HeavyCooldown") > 0)
			data.m_128405_("HeavyCooldown", data.m_128451_("HeavyCooldown") - 1);
		if (data.m_128451_("HeavyRetract") > 0)
			data.m_128405_("HeavyRetract", data.m_128451_("HeavyRetract") - 1);
		if (data.m_128451_("HeavyTicks") <= 0)
			return;
		if (Rooted.locked(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
				|| !SkillProgress.has(player, "unarmed_damage")) {
			end(player);
			return;
		}
		// Ends on the last tick instead of decrementing to 0, because at 0 the check above would
		// return first and end would never set the cooldown or retract.
		if (data.m_128451_("HeavyTicks") == 1) {
			end(player);
			return;
		}
		data.m_128405_("HeavyTicks", data.m_128451_("HeavyTicks") - 1);
		data.m_128405_("HeavyAge", data.m_128451_("HeavyAge") + 1);
		if (data.m_128471_("HeavyFist"))
			data.m_128405_("HeavyMorphAge", data.m_128451_("HeavyMorphAge") + 1);
	}

	/**
	 * Runs last, and only for positive damage of the checked type where both source entities are
	 * the same server player.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void hit(LivingDamageEvent event) {
		if (event.getAmount() <= 0F || !(event.getSource().m_7639_() instanceof ServerPlayer player)
				|| event.getSource().m_7640_() != player
				|| !event.getSource().m_276093_(DamageTypes.f_268464_)
				|| !damaging(player))
			return;
		BleedingEffect.inflict(event.getEntity(), player);
	}
}
