/*
 * Runs at most one timed combat move per player on the server: punches, light and heavy axe
 * swings, and katana draws, from request through contact to cleanup. request checks the player's
 * state, cooldown tags and any running move, picks a playback speed and stores a RunningAction in
 * ACTIVE under the player's UUID. The end-of-tick handler counts cooldown tags down, drops moves
 * whose preconditions lapse, and resolves the hit once when scaled elapsed time reaches the move's
 * contact tick. A held move waits until releaseAxe moves its clock to the charged point. Each
 * start, release, counter and clear is broadcast through SpawnNetwork with a rising sequence
 * number, and death, logout, dimension change and server stop discard the per-player state.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SubclassPerks;
import com.ralriren.skill.Subclasses;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitActions {
	/**
	 * durationTicks and contactTick are in scaled ticks, meaning level-clock ticks multiplied by
	 * the move's speed; a contactTick of -1 makes tick skip resolution, so NONE, CHAIN and CLOAK
	 * simply run out.
	 */
	public enum Action {
		NONE(0, -1),
		PUNCH(10, 3),
		CHAIN(30, -1),
		CLOAK(28, -1),
		AXE_LIGHT(24, 8),
		AXE_HEAVY(30, 12),
		AXE_HELLFORGED(60, 40),
		KATANA_DRAW(16, 7),
		KATANA_FORGED_DRAW(30, 18),
		HEAVY_PUNCH(32, 22);

		private final int durationTicks;
		private final int contactTick;

		Action(int durationTicks, int contactTick) {
			this.durationTicks = durationTicks;
			this.contactTick = contactTick;
		}

		public int durationTicks() {
			return durationTicks;
		}

		public int contactTick() {
			return contactTick;
		}
	}

	/**
	 * Length of the punch ray from the eye, and how far the punch search box is stretched along
	 * the look direction.
	 */
	public static final double PUNCH_REACH = 3.15;
	public static final float PUNCH_DAMAGE = 6.0f;

	public static boolean fist(Action a) {
		return a == Action.PUNCH || a == Action.HEAVY_PUNCH;
	}

	/**
	 * Checked both in request and on every tick, so losing the bond or all three of BattleMode,
	 * HeavyHitter and StreetFight cancels a running heavy punch.
	 */
	public static boolean heavyPunchAvailable(Player p) {
		return Bonding.active(p) && p.m_6084_() && !p.m_5833_() && p.m_21205_().m_41619_()
				&& (BattleMode.active(p) || HeavyHitter.damaging(p) || StreetFight.damaging(p));
	}

	/**
	 * Both katana draws count here, so they share the axe gating in request: CapeAxe phase 2, a
	 * usable held item, a per-move cooldown tag and no running move of any kind.
	 */
	public static boolean axe(Action a) {
		return a == Action.AXE_LIGHT || a == Action.AXE_HEAVY || a == Action.AXE_HELLFORGED || a == Action.KATANA_DRAW || a == Action.KATANA_FORGED_DRAW;
	}

	/**
	 * startedAt and sequence are mutable because releaseAxe and counterKatana move the clock and
	 * re-broadcast. contactResolved makes the hit resolve once and gates punch chaining, and
	 * holding freezes the move in tick.
	 */
	private static final class RunningAction {
		private final Action action;
		private long startedAt;
		private int sequence;
		private final float speed;
		private boolean contactResolved;
		private boolean holding;
		private int variant;

		private RunningAction(Action action, long startedAt, int sequence, float speed) {
			this.action = action;
			this.startedAt = startedAt;
			this.sequence = sequence;
			this.speed = speed;
		}
	}

	/**
	 * One running move per player UUID; entries are only removed by clear or the server-stop wipe.
	 */
	private static final Map<UUID, RunningAction> ACTIVE = new HashMap<>();
	// Next light-swing animation variant for a player, valid until it expires or the weapon changes
	private record Combo(int next, long expires, String weapon) {}
	private static final Map<UUID, Combo> COMBOS = new HashMap<>();
	/**
	 * Incremented for every broadcast so receivers can order updates for the same player; reset to
	 * 0 when the server stops.
	 */
	private static int nextSequence;
	/**
	 * True only while tick resolves a contact, so attackInput ignores AttackEntityEvents fired by
	 * that resolution instead of starting a new move.
	 */
	private static boolean resolving;
	/**
	 * Passed to SpawnNetwork.combat right after the player for each axe hit.
	 */
	public static final int AXE_IMPACT = 9;

	private SuitActions() {
	}

	public static boolean isSuited(Player player) {
		return Bonding.active(player);
	}

	public static boolean request(ServerPlayer player, Action action) {
		return request(player, action, false);
	}

	public static boolean beginAxeHold(ServerPlayer player) {
		return request(player, Action.AXE_HEAVY, true);
	}

	// Maximum charged progress (in scaled ticks) a held action may reach before release
	public static int holdLimit(UUID id) {
		RunningAction s = ACTIVE.get(id);
		// A held KATANA_DRAW or KATANA_FORGED_DRAW caps at 6, a held AXE_HELLFORGED at 39, one
		// below its contact tick of 40, and any other held move such as AXE_HEAVY at 8, below its
		// contact tick of 12. A move that is not held, or no move at all, gives 0.
		return s != null && s.holding ? s.action == Action.KATANA_DRAW || s.action == Action.KATANA_FORGED_DRAW ? 6 : s.action == Action.AXE_HELLFORGED ? 39 : 8 : 0;
	}

	public static boolean holding(UUID id) {
		RunningAction s = ACTIVE.get(id);
		return s != null && s.holding;
	}

	/**
	 * Scaled and unclamped, so it can pass the hold limit while the move is held; 0 when nothing
	 * runs.
	 */
	public static float progress(ServerPlayer p) {
		RunningAction s = ACTIVE.get(p.m_20148_());
		return s == null ? 0 : (p.m_9236_().m_46467_() - s.startedAt) * s.speed;
	}

	/**
	 * Clamps the charged progress to holdLimit and moves startedAt back so that tick resumes from
	 * that point. Example: AXE_HEAVY at speed 2 held for 10 ticks gives min(20, 8) = 8 and
	 * startedAt = now - 4, so contact at 12 comes 2 ticks later. The held move's cooldown is
	 * written only here, except AXE_HEAVY, whose start in request also writes it and which gets it
	 * again here.
	 */
	public static void releaseAxe(ServerPlayer player, boolean cancel) {
		RunningAction s = ACTIVE.get(player.m_20148_());
		if (s == null || !s.holding) {
			return;
		}
		if (cancel) {
			clear(player);
			return;
		}
		long now = player.m_9236_().m_46467_();
		float elapsed = Math.min((now - s.startedAt) * s.speed, holdLimit(player.m_20148_()));
		s.holding = false;
		s.startedAt = now - (long) (elapsed / s.speed);
		s.sequence = ++nextSequence;
		if (s.action == Action.KATANA_FORGED_DRAW) Bonding.data(player).m_128405_("ForgedKatanaCooldown", SubclassPerks.recharge(player, HellforgedKatana.COOLDOWN));
		else Bonding.data(player).m_128405_(s.action == Action.KATANA_DRAW ? "KatanaDrawCooldown" : s.action == Action.AXE_HELLFORGED ? "HellforgedCooldown" : "AxeHeavyCooldown",
				s.action == Action.KATANA_DRAW ? CloakKatana.COOLDOWN : s.action == Action.AXE_HELLFORGED ? SubclassPerks.recharge(player, HellforgedSlash.COOLDOWN) : WeaponMaster.inZone(player) ? 20 : 40);
		SpawnNetwork.broadcastBond(player);
		SpawnNetwork.broadcast(player, s.action, s.startedAt, s.sequence);
	}

	/**
	 * The checks run from cheapest to most specific, and cooldowns or sounds are written only
	 * after every refusal that comes earlier, so a refused request changes nothing.
	 */
	private static boolean request(ServerPlayer player, Action action, boolean hold) {
		if (Warhead.active(player) || Interrogated.active(player) || NecroIncinerate.active(player) || ShadowWalk.active(player)
				|| Subclasses.changing(player)) return false;
		// AXE_HEAVY is remapped to the move of the equipped weapon: a katana draw (forged or not)
		// when CloakKatana is selected, otherwise AXE_HELLFORGED when the cape axe is hellforged.
		// The lines after it reject any leftover pairing that does not match the weapon.
		if (action == Action.AXE_HEAVY && CloakKatana.selected(player)) action = HellforgedKatana.selected(player) ? Action.KATANA_FORGED_DRAW : Action.KATANA_DRAW;
		if (action == Action.AXE_HEAVY && CapeAxe.hellforged(player)) action = Action.AXE_HELLFORGED;
		if (action == Action.KATANA_FORGED_DRAW && !HellforgedKatana.selected(player)) return false;
		if (action == Action.KATANA_DRAW && HellforgedKatana.selected(player)) action = Action.KATANA_FORGED_DRAW;
		if (action == Action.KATANA_DRAW && !CloakKatana.selected(player) || action == Action.AXE_HELLFORGED && CloakKatana.selected(player)) return false;
		if (action == Action.AXE_HELLFORGED && !CapeAxe.hellforged(player)) return false;
		RunningAction old = ACTIVE.get(player.m_20148_());
		if (
			action == null || action == Action.NONE || !isSuited(player) || Rooted.locked(player) || BattleMode.changing(player)
				|| !player.m_6084_() || player.m_5833_() || player.m_5803_() || player.m_213877_()
				|| Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0 || SuitDodge.active(player) || TightGrip.active(player) || SlashingFlurry.active(player) || Fury.active(player) || AbilityCharge.active(player) || Pierce.active(player) || NecroAttacks.charging(player)
		) {
			return false;
		}
		// Axe-family moves may not replace any running move, not even a finished punch.
		if (axe(action)) {
			if (CapeAxe.phase(player) != 2 || !CapeAxe.usable(player, player.m_21205_()) || old != null) return false;
			if (action == Action.AXE_HEAVY && Bonding.data(player).m_128451_("AxeHeavyCooldown") > 0) return false;
			if (action == Action.AXE_HELLFORGED && Bonding.data(player).m_128451_("HellforgedCooldown") > 0) return false;
			if (action == Action.KATANA_FORGED_DRAW && Bonding.data(player).m_128451_("ForgedKatanaCooldown") > 0) return false;
			if (action == Action.KATANA_DRAW && Bonding.data(player).m_128451_("KatanaDrawCooldown") > 0) return false;
		}
		else if (CapeAxe.consumed(player)) return false;
		if (fist(action) && !player.m_21205_().m_41619_() || action == Action.HEAVY_PUNCH && !heavyPunchAvailable(player)) return false;
		// Only a finished, resolved punch may be chained into another punch
		if (
			old != null
				&& (!(action == Action.PUNCH && old.action == Action.PUNCH && old.contactResolved && (player.m_9236_().m_46467_() - old.startedAt) * old.speed >= old.action.durationTicks()))
		) {
			return false;
		}
		SkillEffects.maintain(player);
		// These checks come before any cooldown is written, so a swing refused here costs no
		// cooldown.
		if (fist(action) && player.m_36403_(0) < 1.0f) return false;
		else if (action == Action.AXE_LIGHT && player.m_36403_(0.5f) < 0.9f) return false;
		if (action == Action.AXE_HEAVY) {
			Bonding.data(player).m_128405_("AxeHeavyCooldown", WeaponMaster.inZone(player) ? 20 : 40);
			SpawnNetwork.broadcastBond(player);
		}
		// The forged draw writes no cooldown until releaseAxe, so a failed prepare leaves nothing
		// to undo.
		if (action == Action.KATANA_FORGED_DRAW && !HellforgedKatana.prepare(player)) return false;
		if (action == Action.KATANA_DRAW) {
			Bonding.data(player).m_128405_("KatanaDrawCooldown", CloakKatana.COOLDOWN);
			Bonding.data(player).m_128379_("KatanaParrySuccess", false);
			SpawnNetwork.broadcastBond(player);
		}
		if (action == Action.AXE_HELLFORGED) {
			Bonding.data(player).m_128405_("HellforgedCooldown", SubclassPerks.recharge(player, HellforgedSlash.COOLDOWN));
			SpawnNetwork.broadcastBond(player);
			player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8f, 0.55f);
		}
		SuitAbilities.reveal(player);
		WeaponMaster.maintain(player);
		// Light attacks scale with the attack speed; other axe moves run faster inside the weapon zone
		float speed = action == Action.AXE_LIGHT || action == Action.PUNCH
				? Math.max(0.05f, action.durationTicks() / player.m_36333_())
				: axe(action) && action != Action.AXE_HELLFORGED && action != Action.KATANA_FORGED_DRAW && WeaponMaster.inZone(player) ? 2.0f : 1.0f;
		// Example: a PUNCH (duration 10) with m_36333_() returning 5 gets speed 2 and ends after 5
		// level ticks. The 0.05 floor limits any light move to 200 ticks per duration unit. In the
		// weapon zone AXE_HEAVY and KATANA_DRAW get 2.0, and every other move gets 1.0.
		RunningAction state = new RunningAction(action, player.m_9236_().m_46467_(), ++nextSequence, speed);
		// Light axe swings cycle variant 0 to 3. The combo stays valid until now + ceil(24 /
		// speed) + 40 ticks, which is 52 ticks at speed 2, and resets if the weapon kind changes
		// between classic and forged. Any other move drops the combo.
		if (action == Action.AXE_LIGHT && !CloakKatana.selected(player)) {
			String weapon = CapeAxe.hellforged(player) ? "forged" : "classic";
		Combo combo = COMBOS.get(player.m_20148_());
		long now = player.m_9236_().m_46467_();
		state.variant = combo == null || now > combo.expires || !weapon.equals(combo.weapon) ? 0 : combo.next;
		COMBOS.put(player.m_20148_(), new Combo((state.variant + 1) % 4, now + (long) Math.ceil(24f / speed) + 40L, weapon));
	} else COMBOS.remove(player.m_20148_());
	// While holding is true, tick returns before the contact check, so the hit waits for
	// releaseAxe.
	state.holding = hold;
	ACTIVE.put(player.m_20148_(), state);
		if (fist(action) || axe(action)) player.m_36334_();
		if (action == Action.AXE_LIGHT && CloakKatana.selected(player)) AbilitySounds.katanaSwing(player);
		SpawnNetwork.broadcast(player, state.action, state.startedAt, state.sequence);
		return true;
	}

	/**
	 * Only a released, unresolved forged draw can be countered. It switches to variant 4 and
	 * rewinds the clock so that scaled progress is about 11 (startedAt = now - 11 at speed 1),
	 * leaving 7 scaled ticks before contact at 18.
	 */
	public static void counterKatana(ServerPlayer p) {
		RunningAction state = ACTIVE.get(p.m_20148_());
		if (state == null || state.action != Action.KATANA_FORGED_DRAW || state.holding || state.contactResolved) return;
		state.variant = 4;
		state.startedAt = p.m_9236_().m_46467_() - (long) (11f / state.speed);
		state.sequence = ++nextSequence;
		SpawnNetwork.broadcast(p, state.action, state.startedAt, state.sequence);
	}

	public static int animationVariant(UUID id) {
		RunningAction s = ACTIVE.get(id);
		return s == null ? 0 : s.variant;
	}

	public static float playbackSpeed(UUID playerId) {
		RunningAction state = ACTIVE.get(playerId);
		return state == null ? 1.0f : state.speed;
	}

	public static Action currentAction(UUID playerId) {
		RunningAction state = ACTIVE.get(playerId);
		return state == null ? Action.NONE : state.action;
	}

	/**
	 * Raw level ticks not multiplied by speed, and never below 0, unlike progress.
	 */
	public static int elapsedTicks(ServerPlayer player) {
		RunningAction state = ACTIVE.get(player.m_20148_());
		return state == null ? 0 : (int) Math.max(0L, player.m_9236_().m_46467_() - state.startedAt);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		// Runs once per player tick, at END phase, and only for server players.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
		CompoundTag tag = Bonding.data(player);
		// Cooldowns count down by one per tick whether or not a move is running.
		if (tag.m_128451_("AxeHeavyCooldown") > 0) tag.m_128405_("AxeHeavyCooldown", tag.m_128451_("AxeHeavyCooldown") - 1);
		if (tag.m_128451_("HellforgedCooldown") > 0) tag.m_128405_("HellforgedCooldown", tag.m_128451_("HellforgedCooldown") - 1);
		if (tag.m_128451_("KatanaDrawCooldown") > 0) tag.m_128405_("KatanaDrawCooldown", tag.m_128451_("KatanaDrawCooldown") - 1);
		if (tag.m_128451_("ForgedKatanaCooldown") > 0) tag.m_128405_("ForgedKatanaCooldown", tag.m_128451_("ForgedKatanaCooldown") - 1);
		Combo expiredCombo = COMBOS.get(player.m_20148_());
		if (expiredCombo != null && expiredCombo.expires < player.m_9236_().m_46467_()) COMBOS.remove(player.m_20148_());
		RunningAction state = ACTIVE.get(player.m_20148_());
		if (state == null) return;
		// Any of these conditions cancels the move, even mid-hold, and broadcasts NONE through
		// clear.
		if (
			Rooted.locked(player)
				|| axe(state.action) && (CapeAxe.phase(player) != 2 || !CapeAxe.isAxe(player.m_21205_()))
				|| fist(state.action) && !player.m_21205_().m_41619_()
				|| state.action == Action.HEAVY_PUNCH && !heavyPunchAvailable(player)
				|| !isSuited(player) || !player.m_6084_() || player.m_213877_() || player.m_5833_() || player.m_5803_()
		) {
			clear(player);
			return;
		}

		float elapsed = (player.m_9236_().m_46467_() - state.startedAt) * state.speed;
		// The guard scan runs before the hold check, so it also runs while the draw is held.
		if (HellforgedKatana.guarding(player)) HellforgedKatanaProjectile.scan(player);
		if (state.holding) return;
		// A negative elapsed, with startedAt ahead of the level clock, or reaching durationTicks
		// ends the move.
		if (elapsed < 0 || elapsed >= state.action.durationTicks()) {
			clear(player);
			return;
		}

		// contactResolved is set before the call so the hit is never retried, and the finally
		// clears resolving even if resolution throws.
		if (state.action.contactTick() >= 0 && elapsed >= state.action.contactTick() && !state.contactResolved) {
			state.contactResolved = true;
			resolving = true;
			try {
				if (state.action == Action.KATANA_FORGED_DRAW) HellforgedSlash.launchKatana(player);
				else if (state.action == Action.KATANA_DRAW) CloakKatana.draw(player);
				else if (state.action == Action.AXE_HELLFORGED) HellforgedSlash.launch(player);
				else if (axe(state.action)) resolveAxe(player, state.action);
				else resolvePunch(player, state.action == Action.HEAVY_PUNCH);
			}
			finally {
				resolving = false;
			}
		}
	}

	/**
	 * The ray runs PUNCH_REACH from the eye and is cut at the first colliding block. Candidates
	 * come from the player's box stretched along the look direction and grown by 0.5. Each
	 * candidate's box, grown by 0.22, is clipped against the ray; a box holding the eye counts as
	 * distance 0. The nearest visible target closer than the block hit wins.
	 */
	private static void resolvePunch(ServerPlayer player, boolean heavy) {
		boolean voiced = AbilitySounds.punch(player);
		Vec3 eye = player.m_146892_();
		Vec3 direction = player.m_20154_();
		Vec3 end = eye.m_82549_(direction.m_82490_(PUNCH_REACH));
		HitResult wall = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (wall.m_6662_() != HitResult.Type.MISS) {
			end = wall.m_82450_();
		}

		// Squared distances: the nearest target along the punch ray, stopped by blocks
		double nearestDistance = eye.m_82557_(end);
		LivingEntity nearest = null;
		AABB searchBox = player.m_20191_().m_82369_(direction.m_82490_(PUNCH_REACH)).m_82400_(0.5);
		for (LivingEntity target : player.m_9236_().m_6443_(
			LivingEntity.class,
			searchBox,
			candidate ->
				candidate != player
					&& candidate.m_6084_()
					&& candidate.m_6087_()
					&& candidate.m_6097_()
					&& !candidate.m_5833_()
					&& !player.m_7307_(candidate)
					&& (!(candidate instanceof Player other) || player.m_7099_(other))
		)) {
			AABB targetBox = target.m_20191_().m_82400_(0.22);
			Optional<Vec3> intersection = targetBox.m_82371_(eye, end);
			double distance = targetBox.m_82390_(eye) ? 0.0 : intersection.map(eye::m_82557_).orElse(Double.MAX_VALUE);
			if (distance < nearestDistance && player.m_142582_(target)) {
				nearestDistance = distance;
				nearest = target;
			}
		}

		// Damage is the attribute value plus 2 for a heavy punch. The fallback sounds play only
		// when AbilitySounds.punch reports that it played nothing.
		if (nearest != null && ForgeHooks.onPlayerAttackTarget(player, nearest)
				&& nearest.m_6469_(
					player.m_269291_().m_269075_(player),
					(float) player.m_21133_(Attributes.f_22281_) + (heavy ? 2 : 0)
				)
		) {
			StreetFight.onPunch(player, nearest);
			// Knockback is 1.6 for a heavy punch and 0.28 for a light one, plus the StreetFight
			// bonus, pushed away from the attacker's horizontal position.
			nearest.m_147240_((heavy ? 1.6 : 0.28) + StreetFight.knockback(player), player.m_20185_() - nearest.m_20185_(), player.m_20189_() - nearest.m_20189_());
			if (nearest instanceof ServerPlayer other) {
				// A player target is sent its new motion directly so its own client applies the
				// knockback.
				other.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(nearest));
			}
			if (heavy) player.m_284548_().m_8767_(ParticleTypes.f_123797_, nearest.m_20185_(), nearest.m_20186_() + nearest.m_20206_() * 0.6, nearest.m_20189_(), 8, 0.18, 0.2, 0.18, 0.05);
			if (!voiced) player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.8f, 0.9f);
		}
		else if (!voiced) player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12318_, SoundSource.PLAYERS, 0.5f, 0.9f);
	}

	/**
	 * Targets within 3.6 of the player box are sorted by m_20280_ and checked nearest-first. Each
	 * must be within 3.6 of the eye and have a look dot product of at least 0.65 when heavy (about
	 * 49 degrees) or 0.45 when light (about 63 degrees). Example: a dot of 0.5 is hit by a light
	 * swing but not a heavy one.
	 */
	private static void resolveAxe(ServerPlayer p, Action action) {
		WeaponMaster.maintain(p);
		boolean heavy = action == Action.AXE_HEAVY;
		Vec3 eye = p.m_146892_(), look = p.m_20154_();
		List<LivingEntity> targets = p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(3.6),
			e -> e != p && e.m_6084_() && e.m_6097_() && !e.m_5833_() && !p.m_7307_(e) && (!(e instanceof Player other) || p.m_7099_(other)));
		targets.sort(Comparator.comparingDouble(p::m_20280_));
		int hits = 0;
		for (LivingEntity e : targets) {
			Vec3 toward = e.m_20191_().m_82399_().m_82546_(eye);
			// Only targets in reach, inside the swing cone and visible
			if (toward.m_82553_() > 3.6 || toward.m_82541_().m_82526_(look) < (heavy ? 0.65 : 0.45) || !p.m_142582_(e)) continue;
			if (!ForgeHooks.onPlayerAttackTarget(p, e) || !CapeAxeItem.strike(p, e, (float) p.m_21133_(Attributes.f_22281_) + (heavy ? 3 : 0))) continue;
			e.m_147240_(heavy ? 1.2 : 0.35, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
			if (heavy) e.m_20256_(e.m_20184_().m_82520_(0, 0.12, 0));
			if (e instanceof ServerPlayer s) s.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(e));
			p.m_284548_().m_8767_(ParticleTypes.f_123797_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6, e.m_20189_(), heavy ? 10 : 5, 0.18, 0.2, 0.18, 0.05);
			// The vector carries flags: x is 1 for a hellforged cape axe with no katana selected,
			// and y is 1 for a heavy swing.
			SpawnNetwork.combat(p, AXE_IMPACT, e.m_19879_(), e.m_20191_().m_82399_(), new Vec3(!CloakKatana.selected(p) && CapeAxe.hellforged(p) ? 1 : 0, heavy ? 1 : 0, 0));
			// Only successful strikes count toward the cap of 3 heavy or 2 light hits.
			if (++hits >= (heavy ? 3 : 2)) break;
		}
		// Katana swings skip this sound, since the light katana swing plays its own in request.
		if (!CloakKatana.selected(p)) p.m_9236_().m_5594_(null, p.m_20183_(), hits > 0 ? SoundEvents.f_12316_ : SoundEvents.f_12317_, SoundSource.PLAYERS, heavy ? 1 : 0.65f, heavy ? 0.65f : 0.9f);
	}

	@SubscribeEvent
	public static void attackInput(AttackEntityEvent e) {
		// Cancels the normal attack and queues a move instead. The request result is ignored, so a
		// refused punch or swing still cancels the attack.
		if (!resolving && e.getEntity() instanceof ServerPlayer p && isSuited(p)) {
			if (p.m_21205_().m_41619_() || CapeAxe.isAxe(p.m_21205_())) {
				e.setCanceled(true);
				request(p, CapeAxe.isAxe(p.m_21205_()) ? Action.AXE_LIGHT : Action.PUNCH);
			}
		}
	}
	/**
	 * Unlike clear, this also forgets the light-swing combo.
	 */
	public static void interrupt(ServerPlayer player) {
		COMBOS.remove(player.m_20148_());
		clear(player);
	}

	/**
	 * HellforgedKatana.clear runs every time, but NONE is broadcast only when an entry existed, so
	 * repeated clears send nothing.
	 */
	private static void clear(ServerPlayer player) {
		HellforgedKatana.clear(player);
		if (ACTIVE.remove(player.m_20148_()) != null) {
			SpawnNetwork.broadcast(player, Action.NONE, player.m_9236_().m_46467_(), ++nextSequence);
		}
	}

	@SubscribeEvent
	public static void startTracking(PlayerEvent.StartTracking event) {
		// A newly tracking player gets the subject's current move with its original startedAt and
		// sequence, or NONE with a fresh sequence when idle.
		if (!(event.getEntity() instanceof ServerPlayer observer) || !(event.getTarget() instanceof ServerPlayer subject)) {
			return;
		}
		RunningAction state = ACTIVE.get(subject.m_20148_());
		if (state == null) {
			SpawnNetwork.sendTo(observer, subject, Action.NONE, subject.m_9236_().m_46467_(), ++nextSequence);
		}
		else {
	SpawnNetwork.sendTo(observer, subject, state.action, state.startedAt, state.sequence);
		}
	}

	@SubscribeEvent
	public static void equipmentChanged(LivingEquipmentChangeEvent event) {
		// A main-hand change resets the combo, and a chest change that ends the suit stops the
		// running move.
		if (event.getSlot() == EquipmentSlot.MAINHAND && event.getEntity() instanceof ServerPlayer p) COMBOS.remove(p.m_20148_());
		if (event.getSlot() == EquipmentSlot.CHEST && event.getEntity() instanceof ServerPlayer player && !isSuited(player)) clear(player);
	}

	@SubscribeEvent
	public static void died(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) { COMBOS.remove(player.m_20148_()); clear(player); }
	}

	@SubscribeEvent
	public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) { COMBOS.remove(player.m_20148_()); clear(player); }
	}

	@SubscribeEvent
	public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) { COMBOS.remove(player.m_20148_()); clear(player); }
	}

	@SubscribeEvent
	public static void serverStopped(ServerStoppedEvent event) {
		// Server stop wipes all players' state and restarts the sequence counter at 0.
		ACTIVE.clear();
		COMBOS.clear();
		nextSequence = 0;
	}
}
