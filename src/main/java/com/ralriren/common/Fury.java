/*
 * Runs a channelled chain ability in two variants, a cone strike in front of the player and a
 * knight-only battlefield variant, with all of its state kept in the player's Bonding data tag.
 * request pays the cost and fixes the per-use values. Slot input then keeps a hold lease alive.
 * tickPlayer ages the ability, snares and damages mobs through candidates and strike, drains
 * necroplasm once the opening is over, and calls stop. Snared mobs carry the player's UUID and an
 * expiry in their persistent data, which the victim-side handlers read through held to freeze them
 * and cancel their knockback and attacks.
 */
package com.ralriren.common;

import com.ralriren.forge.HellSmith;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Fury {
	private Fury() {}
	/**
	 * Counters that tickPlayer lowers by one every tick, active or not, stopping at zero.
	 */
	private static final String[] TICK_TIMERS = { "FuryCooldown", "FuryRecovery" };
	/**
	 * Length in ticks of the opening phase; past it the ability continues only while held, and
	 * doing so switches stop to the hold cooldown.
	 */
	public static final int OPENING = 60;
	/**
	 * Ticks a hold stays valid without a fresh heartbeat; tickPlayer counts it down and treats
	 * zero as a release, so kind 1 input must arrive at least this often.
	 */
	public static final int LEASE = 15;
	public static final String ID = "ralriren:fury";
	public static final String BATTLEFIELD_ID = "ralriren:battlefield_control";

	public static boolean active(Player player) {
		return Bonding.data(player).m_128471_("FuryActive");
	}
	public static boolean supports(String id) {
		return ID.equals(id) || BATTLEFIELD_ID.equals(id);
	}
	public static String activeId(Player player) {
		// Anything other than the battlefield id, including a missing FuryAbility entry, resolves
		// to the plain id.
		return BATTLEFIELD_ID.equals(Bonding.data(player).m_128461_("FuryAbility")) ? BATTLEFIELD_ID : ID;
	}
	public static boolean isBattlefield(Player player) {
		return BATTLEFIELD_ID.equals(activeId(player));
	}

	/**
	 * Requires the running id to still be in the loadout. When a FuryMode was stored, the suit
	 * mode must be unchanged while active. When input recorded a slot, that slot in the current
	 * mode must still hold the id; the -1 set by request skips this.
	 */
	public static boolean equipped(Player player) {
		CompoundTag data = Bonding.data(player);
		String id = activeId(player);
		int slot = data.m_128451_("FurySlot");
		return AbilityLoadouts.contains(player, id)
				&& (!active(player) || !data.m_128441_("FuryMode") || SuitModes.current(player) == data.m_128451_("FuryMode"))
				&& (slot < 0 || AbilityLoadouts.get(player, SuitModes.current(player), slot).equals(id));
	}

	private static double stat(Player player, String key, double fallback) {
		return Pierce.stat(player, key, fallback);
	}

	/**
	 * Used while active, so changing the loadout or suit mode ends a running use.
	 */
	private static boolean eligible(Player player) {
		return eligible(player, activeId(player)) && equipped(player);
	}

	/**
	 * Gate for both activation and every active tick. The battlefield variant needs the knight
	 * subclass and battlefield_control; the plain one needs CHAINS mode and fury. An engaged
	 * BattleMode blocks the plain variant but allows the battlefield one when BattleMode.active
	 * also holds.
	 */
	private static boolean eligible(Player player, String id) {
		return !Interrogated.active(player)
				&& !NecroIncinerate.active(player)
				&& !ShadowWalk.active(player)
				&& !Subclasses.changing(player)
				&& Bonding.active(player) && player.m_6084_() && !player.m_213877_() && !player.m_5833_()
				&& !player.m_5803_() && !player.m_20159_() && !player.m_21255_()
				&& (BATTLEFIELD_ID.equals(id)
				? Subclasses.active(player, "ralriren:knight_subclass") && SkillProgress.has(player, "battlefield_control")
				: SuitModes.current(player) == SuitModes.CHAINS && SkillProgress.has(player, "fury"))
				&& AbilityLoadouts.contains(player, id)
				&& !Rooted.locked(player) && (!BattleMode.engaged(player)
				|| BATTLEFIELD_ID.equals(id) && BattleMode.active(player))
				&& !SuitDodge.active(player) && !ChainPull.active(player) && !ChainParry.guarding(player)
				&& !Pierce.active(player);
	}

	public static boolean request(ServerPlayer player) {
		return request(player, ID);
	}

	public static boolean requestBattlefield(ServerPlayer player) {
		return request(player, BATTLEFIELD_ID);
	}

	/**
	 * Damage, drain and both cooldowns are computed once here and stored, so stat changes during a
	 * use take effect only on the next activation.
	 */
	private static boolean request(ServerPlayer player, String id) {
		CompoundTag data = Bonding.data(player);
		int cost = BattleMode.attackCost(player, (int) stat(player, "fury_cost", 20));
		if (!eligible(player, id) || active(player) || data.m_128451_("FuryCooldown") > 0
				|| SuitModes.necroplasm(player) < cost || data.m_128451_("ParryVisual") > 0)
			return false;
		SuitActions.interrupt(player);
		SuitAbilities.reveal(player);
		Disguise.stop(player);
		player.m_5810_();
		data.m_128405_("Necroplasm", SuitModes.necroplasm(player) - cost);
		data.m_128379_("FuryActive", true);
		data.m_128405_("FuryAge", 0);
		// A direct request starts already released with no session or slot, so it ends when the
		// opening finishes; input overwrites these after a slot press to make it a hold.
		data.m_128379_("FuryReleased", true);
		data.m_128379_("FuryExtended", false);
		data.m_128405_("FuryLease", 0);
		data.m_128405_("FurySession", -1);
		data.m_128405_("FurySlot", -1);
		data.m_128359_("FuryAbility", id);
		data.m_128405_("FuryMode", SuitModes.current(player));
		// The plain range comes from fury_range, default 7, and is capped at 16.
		data.m_128350_("FuryRange", BATTLEFIELD_ID.equals(id) ? 15F
				: (float) Math.min(16D, stat(player, "fury_range", 7D)));
		data.m_128350_("FuryOpeningDamage", SlashingFlurry.damage(player, (float) stat(player, "fury_damage", 15D)));
		data.m_128350_("FuryHeldDamage", SlashingFlurry.damage(player, (float) stat(player, "fury_held_damage", 6D)));
		data.m_128405_("FuryDrain", (int) stat(player, "fury_drain", 10D));
		data.m_128405_("FuryTapCooldown", SlashingFlurry.cooldown(player, (int) stat(player, "fury_tap_cooldown", 400D)));
		data.m_128405_("FuryHoldCooldown", SlashingFlurry.cooldown(player, (int) stat(player, "fury_hold_cooldown", 900D)));
		if (BATTLEFIELD_ID.equals(id))
			Hostage.bindBattlefield(player);
		sound(player, SoundEvents.f_11745_, 1.0F, 0.55F);
		SpawnNetwork.broadcastBond(player);
		return true;
	}

	/**
	 * kind 0 is a press, 1 a held heartbeat and 2 a release; a slot outside 0-2, a negative
	 * session or another kind is ignored. Heartbeats and releases must match the session and slot
	 * bound by the press.
	 */
	public static void input(ServerPlayer player, int slot, int session, int kind) {
		if (slot < 0 || slot > 2 || session < 0 || kind < 0 || kind > 2) return;
		CompoundTag data = Bonding.data(player);
		if (kind == 0) {
			// A press while active, or on a slot without a Fury id, does nothing.
			if (active(player) || !supports(AbilityLoadouts.get(player, SuitModes.current(player), slot))) return;
			if (AbilityLoadouts.activate(player, slot)) {
				data.m_128405_("FurySession", session);
				data.m_128405_("FurySlot", slot);
				data.m_128379_("FuryReleased", false);
				data.m_128405_("FuryLease", LEASE);
			}
			return;
		}
		if (!active(player) || data.m_128451_("FurySession") != session || data.m_128451_("FurySlot") != slot)
			return;
		if (!eligible(player)) {
			stop(player);
			return;
		}
		if (kind == 2) {
			data.m_128379_("FuryReleased", true);
			data.m_128405_("FuryLease", 0);
			// A release during the opening only sets the flag; tickPlayer ends the ability when
			// the opening completes.
			if (data.m_128451_("FuryAge") >= OPENING) stop(player);
		} else if (!data.m_128471_("FuryReleased"))
			data.m_128405_("FuryLease", LEASE);
	}

	/**
	 * A tamable animal owned by this player is never a target.
	 */
	private static boolean target(Player player, Mob mob) {
		return mob.m_6084_() && mob.m_6087_() && mob.m_6097_() && !mob.m_7307_(player)
				&& (!(mob instanceof TamableAnimal tame) || !player.m_20148_().equals(tame.m_21805_()));
	}

	/**
	 * Excludes villagers, HellSmith and tamed animals; a mob held through Hostage always
	 * qualifies. Neutral mobs and piglins need a player-specific check, and other mobs must be an
	 * Enemy or have m_5448_ equal to the player.
	 */
	public static boolean battlefieldTarget(Player player, Mob mob) {
		if (!target(player, mob) || mob.m_213877_() || mob.m_20147_()
				|| mob instanceof AbstractVillager
				|| mob instanceof HellSmith
				|| mob instanceof TamableAnimal tame && tame.m_21824_()) return false;
		if (Hostage.battlefieldHeld(player, mob)) return true;
		if (mob instanceof NeutralMob neutral)
			return mob.m_5448_() == player || neutral.m_21674_(player);
		if (mob instanceof Piglin)
			return mob.m_5448_() == player || mob.m_6274_()
					.m_21952_(MemoryModuleType.f_26334_)
					.map(player.m_20148_()::equals).orElse(false);
		return mob instanceof Enemy || mob.m_5448_() == player;
	}

	/**
	 * Built once per tick and shared by the snare and damage passes; the plain variant sorts
	 * nearest first so strike's 16-hit cap keeps the closest mobs.
	 */
	private static List<Mob> candidates(ServerPlayer player) {
		boolean battlefield = isBattlefield(player);
		double range = Bonding.data(player).m_128457_("FuryRange");
		List<Mob> candidates = player.m_9236_().m_6443_(Mob.class,
				player.m_20191_().m_82400_(range), candidate -> battlefield
						? battlefieldTarget(player, candidate)
						: target(player, candidate));
		if (!battlefield)
			candidates.sort(Comparator.comparingDouble(player::m_20280_));
		return candidates;
	}

	/**
	 * A damage of 0 applies only the snare; every pass needs an unblocked line from the eye to the
	 * mob's target point.
	 */
	private static void strike(ServerPlayer player, float damage, List<Mob> candidates) {
		CompoundTag data = Bonding.data(player);
		boolean battlefield = isBattlefield(player);
		double range = data.m_128457_("FuryRange");
		Vec3 eye = player.m_146892_(), look = player.m_20154_();
		int hits = 0, sparks = 0;
		boolean impactSound = false;
		for (Mob mob : candidates) {
			Vec3 at = mob.m_20191_().m_82399_();
			Vec3 delta = at.m_82546_(eye);
			double distance = delta.m_82553_();
			// Battlefield checks only a sphere around the player. The plain variant also needs a
			// cone: .342 is the cosine of about 70 degrees, so a mob more than 70 degrees off the
			// look vector is skipped, and one within 0.001 of the eye skips the angle test because
			// its direction cannot be normalised.
			if ((battlefield ? player.m_20280_(mob) > range * range : (distance > range || (distance > 1.0E-3
					&& delta.m_82490_(1D / distance).m_82526_(look) < .342D)))
					|| player.m_9236_().m_45547_(new ClipContext(eye, at,
							ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
										.m_6662_() != HitResult.Type.MISS)
				continue;
			// Only mobs that passed range and line of sight count, so the 17th such mob ends the
			// loop.
			if (!battlefield && ++hits > 16) break;
			boolean struck = damage > 0F && SpiritRelics.hit(player, mob,
					player.m_269291_().m_269075_(player), damage);
			// Snare passes run every 5 ticks and set an expiry 6 ahead, so a mob in reach stays
			// held with no gap while the ability runs.
			if (struck || damage == 0F) {
				CompoundTag tag = mob.getPersistentData();
				tag.m_128362_("FurySnaredBy", player.m_20148_());
				tag.m_128356_("FurySnareUntil", player.m_9236_().m_46467_() + 6L);
				mob.m_21573_().m_26573_();
				mob.m_20256_(Vec3.f_82478_);
				mob.f_19864_ = true;
			}
			if (struck) {
				// Battlefield mode caps particle bursts and plays the impact sound only once.
				if (!battlefield || sparks++ < 16)
					player.m_284548_().m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_,
							at.f_82481_, 4, .15, .18, .15, .08);
				if (!battlefield || !impactSound) {
					sound(player, SoundEvents.f_11744_, .4F, 1.1F);
					impactSound = true;
				}
			}
		}
	}

	/**
	 * Returns at once when inactive, so a second call in the same tick changes nothing.
	 */
	public static void stop(Player player) {
		CompoundTag data = Bonding.data(player);
		if (!active(player)) return;
		// The hold cooldown applies once the drain phase was reached; a longer cooldown already
		// running is kept.
		int cd = data.m_128451_(data.m_128471_("FuryExtended") ? "FuryHoldCooldown" : "FuryTapCooldown");
		data.m_128405_("FuryCooldown", Math.max(data.m_128451_("FuryCooldown"), cd));
		data.m_128405_("FuryCooldownDuration", cd);
		data.m_128379_("FuryActive", false);
		data.m_128379_("FuryReleased", true);
		data.m_128405_("FuryLease", 0);
		data.m_128405_("FuryRecovery", 8);
		if (player instanceof ServerPlayer server) {
			sound(server, SoundEvents.f_11794_, .55F, .72F);
			SpawnNetwork.broadcastBond(server);
		}
	}

	public static void tickPlayer(ServerPlayer player) {
		CompoundTag data = Bonding.data(player);
		for (String key : TICK_TIMERS)
			if (data.m_128451_(key) > 0) data.m_128405_(key, data.m_128451_(key) - 1);
		if (!active(player)) return;
		if (!eligible(player)) {
			stop(player);
			return;
		}
		// A lease reaching zero without a heartbeat counts as a release.
		int lease = data.m_128451_("FuryLease");
		if (lease > 0) data.m_128405_("FuryLease", lease - 1);
		else data.m_128379_("FuryReleased", true);
		int age = data.m_128451_("FuryAge") + 1;
		if (age > OPENING) {
			if (data.m_128471_("FuryReleased")) {
				stop(player);
				return;
			}
			int n = age - OPENING;
			int rate = BattleMode.attackCost(player, data.m_128451_("FuryDrain"));
			// Spreads rate per 20 ticks over whole ticks by charging the rise of ceil(n*rate/20).
			// With rate 10, n=1 pays 1, n=2 pays 0, n=3 pays 1, totalling 10 per 20 ticks.
			int charge = (int) Math.ceil(n * rate / 20D)
					- (int) Math.ceil((n - 1) * rate / 20D);
			if (SuitModes.necroplasm(player) < charge) {
				stop(player);
				return;
			}
			data.m_128379_("FuryExtended", true);
			// Charge this tick's share of the per-second drain before the damage below.
			data.m_128405_("Necroplasm", SuitModes.necroplasm(player) - charge);
		}
		data.m_128405_("FuryAge", age);
		// Snares fall on ages 10, 15, 20 and so on.
		boolean snare = age >= 10 && age % 5 == 0;
		// The opening deals a third of its damage at ages 20, 40 and 60, the full amount in total;
		// the drain phase deals half the held damage every 10 ticks, the held amount per 20 ticks.
		// -1 marks a tick with no damage.
		float damage = age <= OPENING && age % 20 == 0
				? data.m_128457_("FuryOpeningDamage") / 3F
				: age > OPENING && (age - OPENING) % 10 == 0
				? data.m_128457_("FuryHeldDamage") / 2F
				: -1F;
		if (snare || damage >= 0F) {
			List<Mob> candidates = candidates(player);
			if (snare) strike(player, 0F, candidates);
			if (damage >= 0F) strike(player, damage, candidates);
		}
		int n = Math.max(0, age - OPENING);
		int rate = BattleMode.attackCost(player, data.m_128451_("FuryDrain"));
		// At n=0 this is true for any positive rate.
		boolean nextTickCosts = Math.ceil((n + 1) * rate / 20D) > Math.ceil(n * rate / 20D);
		// Ends on the opening's last tick when released, and ends early when necroplasm is empty
		// and the next tick would charge, instead of waiting for that charge to fail.
		if (age >= OPENING && (data.m_128471_("FuryReleased") || SuitModes.necroplasm(player) == 0 && nextTickCosts)) {
			stop(player);
			return;
		}
		// Periodic sync; request and stop broadcast on their own.
		if (age % 10 == 0) SpawnNetwork.broadcastBond(player);
	}

	private static void sound(ServerPlayer player, SoundEvent soundEvent, float volume, float pitch) {
		player.m_9236_().m_5594_(null, player.m_20183_(), soundEvent, SoundSource.PLAYERS, volume, pitch);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase == TickEvent.Phase.END
				&& event.player instanceof ServerPlayer player)
			tickPlayer(player);
	}

	/**
	 * Item use and melee attacks are cancelled for the whole duration.
	 */
	@SubscribeEvent
	public static void use(PlayerInteractEvent.RightClickItem event) {
		if (active(event.getEntity())) event.setCanceled(true);
	}

	@SubscribeEvent
	public static void attack(AttackEntityEvent event) {
		if (active(event.getEntity())) event.setCanceled(true);
	}

	/**
	 * Holds only on the server, before the expiry, and while the snaring player is found, passes
	 * m_6084_, still runs Fury and is within 16 blocks (256 is the squared distance).
	 */
	public static boolean held(Entity entity) {
		if (!(entity instanceof Mob) || entity.m_9236_().f_46443_) return false;
		CompoundTag tag = entity.getPersistentData();
		if (!tag.m_128403_("FurySnaredBy") || entity.m_9236_().m_46467_()
				>= tag.m_128454_("FurySnareUntil")) return false;
		Player owner = entity.m_9236_().m_46003_(tag.m_128342_("FurySnaredBy"));
		return owner != null && owner.m_6084_() && active(owner)
				&& owner.m_20280_(entity) <= 256D;
	}

	/**
	 * Clears the snare tags once the hold lapses, so later ticks return at the key check.
	 */
	@SubscribeEvent
	public static void victimTick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
		CompoundTag tag = mob.getPersistentData();
		if (!tag.m_128441_("FurySnaredBy") && !tag.m_128441_("FurySnareUntil")) return;
		if (held(mob)) {
			mob.m_21573_().m_26573_();
			mob.m_20256_(Vec3.f_82478_);
		} else {
			tag.m_128473_("FurySnaredBy");
			tag.m_128473_("FurySnareUntil");
		}
	}

	@SubscribeEvent
	public static void knockback(LivingKnockBackEvent event) {
		if (held(event.getEntity())) event.setCanceled(true);
	}

	/**
	 * Cancels attacks whose source entity is a held mob, so snared mobs cannot strike.
	 */
	@SubscribeEvent
	public static void stunnedAttack(LivingAttackEvent event) {
		Entity source = event.getSource().m_7640_();
		if (source != null && held(source)) event.setCanceled(true);
	}
}
