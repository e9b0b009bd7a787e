package com.ralriren.common;

import com.ralriren.forge.HellSmith;
import com.ralriren.nether.HellTrial;
import com.ralriren.treasure.SpiritRelics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Village hunt: when a villager sees an exposed bonded player, five vindicators
 * are spawned around them and hunt them for a limited time, shown by a boss bar.
 * Hunters only target and harm their owner, and retire when the hunt ends.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class VillageHunt {
	/** 300 seconds between hunts. */
	public static final int COOLDOWN = 6_000;
	/** Hunt duration in ticks. */
	public static final int LIFETIME = 6_000;

	private static final String OWNER = "SpawnHuntOwner";
	private static final String EXPIRES = "SpawnHuntExpires";
	private static final String LOST = "SpawnHuntLost";
	private static final String RETIRED = "SpawnHuntRetired";

	private record Hunt(ServerLevel level, List<UUID> mobs, ServerBossEvent bar, long expires) {}
	/**
	 * Keyed by owner; at most one hunt per player, held in memory only.
	 */
	private static final Map<UUID, Hunt> HUNTS = new HashMap<>();

	/** Bonded, alive, not spectating, and neither disguised nor camouflaged. */
	public static boolean exposed(Player p) {
		return Bonding.active(p) && p.m_6084_() && !p.m_5833_()
				&& !Disguise.active(p) && !SuitAbilities.camouflaged(p);
	}

	/** A villager sees you: within 24 blocks, exposed, in line of sight. */
	public static boolean canSee(Villager v, ServerPlayer p) {
		return !(v instanceof HellSmith) && exposed(p) && v.m_6084_()
				&& v.m_20280_(p) <= 24.0 * 24.0 && v.m_142582_(p);
	}

	public static boolean start(ServerPlayer p) {
		if (!exposed(p) || HUNTS.containsKey(p.m_20148_())
				|| Bonding.data(p).m_128451_("HuntCooldown") > 0) return false;
		List<UUID> ids = new ArrayList<>();
		// The same absolute deadline goes to the hunt and to every hunter's tag, so a hunt rebuilt
		// from a hunter keeps the original end time.
		long expires = p.m_9236_().m_46467_() + LIFETIME;
		for (int i = 0; i < 5; i++) {
			// Five spawn points 72 degrees apart on a 16-block circle; casting truncates, so i = 1
			// gives offsets (4, 15) and i = 0 gives (16, 0).
			double ang = i * Math.PI * 2 / 5;
			BlockPos at = HellTrial.safeGround(p.m_284548_(), p.m_20183_()
					.m_7918_((int) (Math.cos(ang) * 16), 0, (int) (Math.sin(ang) * 16)), 3);
			// A failed spot skips only this hunter; fewer than five may be spawned.
			if (at == null) continue;
			Vindicator m = EntityType.f_20493_.m_20615_(p.m_284548_());
			if (m == null) continue;
			m.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0, 0);
			if (!p.m_9236_().m_45786_(m)) continue;
			m.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
			if (i == 0) { // the first hunter also gets a helmet and chestplate
				m.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
				m.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
			}
			for (EquipmentSlot s : EquipmentSlot.values()) m.m_21409_(s, 0.0f);
			m.m_37897_(false);
			// Tags are written before the target is set, so the target filter already treats this
			// mob as a hunter.
			m.getPersistentData().m_128362_(OWNER, p.m_20148_());
			m.getPersistentData().m_128356_(EXPIRES, expires);
			m.m_6710_(p);
			if (p.m_284548_().m_7967_(m)) ids.add(m.m_20148_());
		}
		// No hunter could be placed: a 200-tick (10 second) retry delay applies instead of the
		// full cooldown, and no hunt is recorded.
		if (ids.isEmpty()) {
			Bonding.data(p).m_128405_("HuntCooldown", 200);
			return false;
		}
		ServerBossEvent bar = new ServerBossEvent(
				Component.m_237113_("ILLAGER HUNT — Hellspawn sighted"),
				BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6);
		bar.m_6543_(p);
		HUNTS.put(p.m_20148_(), new Hunt(p.m_284548_(), ids, bar, expires));
		p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12355_.m_203334_(),
				SoundSource.HOSTILE, 2.0f, 0.8f);
		p.m_5661_(Component.m_237113_(
				"The villagers have raised the alarm. The illagers are hunting you."), false);
		return true;
	}

	/** Drop the hunter's target and stop its navigation. */
	private static void idle(Mob m) {
		m.m_6710_(null);
		m.m_21573_().m_26573_();
	}

	private static void finish(ServerPlayer p) {
		// Removing first makes repeated calls, such as death followed by logout, do nothing.
		Hunt h = HUNTS.remove(p.m_20148_());
		if (h == null) return;
		h.bar.m_7706_();
		for (UUID id : h.mobs) {
			Entity e = h.level.m_8791_(id);
			if (e instanceof Mob m) {
				// The retired flag stays on the mob, so the target and damage filters keep it
				// harmless after the hunt is forgotten.
				m.getPersistentData().m_128379_(RETIRED, true);
				idle(m);
			}
		}
		// The full cooldown applies however the hunt ends, including death, logout and all hunters
		// dying.
		Bonding.data(p).m_128405_("HuntCooldown", COOLDOWN);
	}

	public static boolean hunter(Entity e) {
		return e.getPersistentData().m_128403_(OWNER);
	}

	/** May this hunter pursue that quarry right now? */
	public static boolean mayPursue(Mob m, Player p) {
		// Camouflage together with the headless snake relic hides the player entirely.
		if (SuitAbilities.camouflaged(p)
				&& SpiritRelics.active(p, SpiritRelics.Kind.HEADLESS_SNAKE)) return false;
		CompoundTag t = m.getPersistentData();
		if (!hunter(m) || !t.m_128342_(OWNER).equals(p.m_20148_())
				|| t.m_128471_(RETIRED)
				|| m.m_9236_().m_46467_() >= t.m_128454_(EXPIRES)
				|| !p.m_6084_() || p.m_5833_()
				|| p.m_9236_() != m.m_9236_()) return false;
		if (exposed(p)) {
			// Once lost, an exposed player is reacquired only in sight within 48 blocks.
			return !t.m_128471_(LOST) || (m.m_142582_(p) && m.m_20280_(p) <= 48.0 * 48.0);
		}
		// Not exposed: pursued only while still tracked and in line of sight.
		return !t.m_128471_(LOST) && m.m_142582_(p);
	}

	/** Keep a hunter on its quarry while it may pursue, and idle it otherwise;
	 *  an unexposed quarry is marked as lost. */
	private static void updateTarget(Mob m, Player p) {
		CompoundTag t = m.getPersistentData();
		if (!mayPursue(m, p)) {
			// Only an unexposed player is marked lost; refusals for other reasons, such as expiry
			// or a different level, leave the flag alone.
			if (!exposed(p)) t.m_128379_(LOST, true);
			if (m.m_5448_() != null) idle(m);
			return;
		}
		// Reacquiring the quarry clears the lost mark, so later checks use the plain rules again.
		t.m_128379_(LOST, false);
		if (m.m_5448_() != p) m.m_6710_(p);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
		CompoundTag tag = Bonding.data(p);
		int cd = tag.m_128451_("HuntCooldown");
		if (cd > 0 && p.m_6084_()) tag.m_128405_("HuntCooldown", cd - 1);

		Hunt h = HUNTS.get(p.m_20148_());
		if (h != null) {
			if (p.m_9236_() != h.level || !p.m_6084_()
					|| p.m_9236_().m_46467_() >= h.expires) {
				finish(p);
				return;
			}
			// Target updates and the bar refresh run one tick in 20.
			if (p.f_19797_ % 20 != 0) return;
			int alive = 0;
			for (UUID id : h.mobs) {
				if (h.level.m_8791_(id) instanceof Mob m && m.m_6084_()) {
					alive++;
					updateTarget(m, p);
				}
			}
			// Fraction of hunters alive, e.g. 3 of 5 gives 0.6; the list is never empty here
			// because a hunt is only stored with at least one hunter.
			h.bar.m_142711_((float) alive / h.mobs.size());
			// The bar shows while the player is exposed or any hunter targets them.
			h.bar.m_8321_(exposed(p) || h.mobs.stream().anyMatch(id -> h.level.m_8791_(id) instanceof Mob mob && mob.m_5448_() == p));
			if (alive == 0) finish(p);
			return;
		}
		// No hunt running: every 40 ticks, check whether a villager sees you.
		if (cd > 0 || p.f_19797_ % 40 != 0 || !exposed(p)
				|| p.m_9236_().m_46791_() == Difficulty.PEACEFUL) return;
		ArrayList<Villager> witnesses = new ArrayList<>(1);
		p.m_9236_().m_260826_(EntityTypeTest
				.m_156916_(Villager.class), p.m_20191_().m_82400_(24),
				v -> canSee(v, p), witnesses, 1);
		if (!witnesses.isEmpty()) start(p);
	}

	/** Hunters may only target their owner, and only while they may pursue. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void target(LivingChangeTargetEvent e) {
		CompoundTag t = e.getEntity().getPersistentData();
		// Non-hunters and cleared targets pass through, which lets idle() always drop a target.
		if (!t.m_128403_(OWNER) || e.getNewTarget() == null) return;
		if (!(e.getNewTarget() instanceof Player p) || !(e.getEntity() instanceof Mob m)
				|| !mayPursue(m, p)) {
			e.setCanceled(true);
		}
	}

	/** Hunters only harm their owner, and nothing once retired. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void damage(LivingAttackEvent e) {
		// Only damage whose source has an entity is filtered; a hunter's damage is cancelled
		// unless it hits its owner while not retired.
		Entity attacker = e.getSource().m_7639_();
		if (attacker == null) return;
		CompoundTag t = attacker.getPersistentData();
		if (t.m_128403_(OWNER) && (t.m_128471_(RETIRED)
				|| !e.getEntity().m_20148_().equals(t.m_128342_(OWNER)))) {
			e.setCanceled(true);
		}
	}

	/** Keeps each hunter registered with its owner's hunt and retires it on expiry. */
	@SubscribeEvent
	public static void mobTick(LivingEvent.LivingTickEvent e) {
		if (!(e.getEntity() instanceof Mob m) || m.m_9236_().f_46443_
				|| !m.getPersistentData().m_128403_(OWNER)) return;
		CompoundTag t = m.getPersistentData();
		UUID owner = t.m_128342_(OWNER);
		Player p = m.m_9236_().m_46003_(owner);
		// Expiry is read from the hunter's own tag, so it retires even when no hunt is tracked for
		// its owner.
		if (m.m_9236_().m_46467_() >= t.m_128454_(EXPIRES)) {
			t.m_128379_(RETIRED, true);
			if (m.m_5448_() != null) idle(m);
			return;
		}
		if (t.m_128471_(RETIRED)) {
			if (m.m_5448_() != null) idle(m);
			return;
		}
		if (p instanceof ServerPlayer sp && p.m_6084_()) {
			Hunt h = HUNTS.get(owner);
			// Only reached when no hunt is tracked for this owner; the rebuilt hunt takes its
			// deadline from the hunter's tag and collects its hunters as each one ticks.
			if (h == null) { // no hunt tracked for this owner: rebuild it around this hunter
				h = new Hunt(sp.m_284548_(), new ArrayList<>(), new ServerBossEvent(
						Component.m_237113_("ILLAGER HUNT — Hellspawn sighted"),
						BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6),
						t.m_128454_(EXPIRES));
				h.bar.m_6543_(sp);
				HUNTS.put(owner, h);
			}
			// This runs every tick, so the check keeps each hunter listed once.
			if (!h.mobs.contains(m.m_20148_())) h.mobs.add(m.m_20148_());
			updateTarget(m, p);
		} else if (m.m_5448_() != null) {
			idle(m);
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) finish(p);
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent e) {
		if (e.getEntity() instanceof ServerPlayer p) finish(p);
	}

	@SubscribeEvent
	public static void stop(ServerStoppedEvent e) {
		// Bars are hidden for all players before the map is dropped; hunters keep their tags.
		for (Hunt h : HUNTS.values()) h.bar.m_7706_();
		HUNTS.clear();
	}
}
