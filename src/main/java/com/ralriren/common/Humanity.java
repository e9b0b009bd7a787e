/*
 * Drives a timed transformation through HumanityPhase, where phase 1 leads to 2 (human) and phase
 * 3 leads back to 0. request starts a transition from 0 or 2, resets suit modes and sets a
 * cooldown, and tickPlayer advances the phase after MORPH ticks; each phase change goes through
 * refresh, which re-derives state and broadcasts it.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Humanity {
	/**
	 * Ticks a transition lasts: once HumanityAge reaches 60, the phase advances.
	 */
	public static final int MORPH = 60;
	/**
	 * Cooldown ticks set by each successful request; they count down only while the player passes
	 * m_6084_.
	 */
	public static final int COOLDOWN = 3_600;

	public static int phase(Player p) {
		return Bonding.data(p).m_128451_("HumanityPhase");
	}

	public static boolean human(Player p) {
		return phase(p) == 2;
	}

	/**
	 * True during either transition and while human, phases 1 to 3.
	 */
	public static boolean engaged(Player p) {
		return phase(p) > 0;
	}

	/**
	 * Available only with the suit_off transformation selected and the humanity skill learned.
	 */
	public static boolean equipped(Player p) {
		return Transformations.selected(p).equals("ralriren:suit_off") && SkillProgress.has(p, "humanity");
	}

	public static boolean request(ServerPlayer p) {
		CompoundTag t = Bonding.data(p);
		if (Warhead.active(p) || Interrogated.active(p) || NecroIncinerate.active(p) || Bonding.phase(p) != Bonding.ACTIVE || !p.m_6084_() || p.m_5833_() || p.m_5803_()
				|| p.m_20159_() || Rooted.locked(p) || BattleMode.engaged(p) || Cocoon.active(p) || !equipped(p))
			return false;

		int ph = phase(p);
		// A request during a transition is refused, so only phases 0 and 2 can start one.
		if (ph == 1 || ph == 3)
			return false;
		if (t.m_128451_("HumanityCooldown") > 0) {
			// (cd + 19) / 20 rounds up to whole seconds: 21 ticks shows 2s, and 20 ticks shows 1s.
			p.m_5661_(Component.m_237113_("Humanity recovers in " + (t.m_128451_("HumanityCooldown") + 19) / 20 + "s"), true);
			return false;
		}

		SuitAbilities.clearTransient(p);
		SuitActions.interrupt(p);
		ChainDefense.clear(p);
		LifeDetect.clear(p);
		// From human (2), the request starts transition 3; otherwise it starts transition 1, with
		// modes reset to DEFAULT and a fresh mode transition.
		t.m_128405_("HumanityPhase", human(p) ? 3 : 1);
		t.m_128405_("HumanityAge", 0);
		t.m_128405_("HumanityCooldown", COOLDOWN);
		t.m_128405_("Mode", SuitModes.DEFAULT);
		t.m_128405_("PreviousMode", SuitModes.DEFAULT);
		t.m_128405_("ModeTransition", SuitModes.TRANSITION);
		refresh(p);
		// Only the transition toward human reports the progress event.
		if (phase(p) == 1)
			CoreProgress.event(p, "humanity");
		AbilitySounds.play(p, phase(p) == 3 ? 118 : 34, 0.76F);
		return true;
	}

	public static void tickPlayer(ServerPlayer p) {
		CompoundTag t = Bonding.data(p);
		int cd = t.m_128451_("HumanityCooldown");
		if (cd > 0 && p.m_6084_())
			t.m_128405_("HumanityCooldown", cd - 1);
		int ph = phase(p);
		boolean changed = false;
		// Age advances only while p.m_6084_() holds; at MORPH, phase 1 becomes 2 and phase 3
		// becomes 0.
		if ((ph == 1 || ph == 3) && p.m_6084_()) {
			int age = t.m_128451_("HumanityAge") + 1;
			t.m_128405_("HumanityAge", age);
			if (age >= MORPH) {
				t.m_128405_("HumanityPhase", ph == 1 ? 2 : 0);
				t.m_128405_("HumanityAge", 0);
				changed = true;
			}
		}
		// Without a phase change, the bond is broadcast every 20 ticks while a cooldown or
		// transition is running.
		if (changed)
			refresh(p);
		else if ((cd > 0 || ph == 1 || ph == 3) && p.f_19797_ % 20 == 0)
			SpawnNetwork.broadcastBond(p);
	}

	/**
	 * Lets Bonding and SkillEffects re-derive state for the new phase, calls m_6210_, then
	 * broadcasts.
	 */
	private static void refresh(ServerPlayer p) {
		Bonding.maintain(p);
		SkillEffects.maintain(p);
		p.m_6210_();
		SpawnNetwork.broadcastBond(p);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent e) {
		// Only players whose persistent data has the ralriren_bond key are ticked.
		if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.getPersistentData().m_128441_("ralriren_bond"))
			tickPlayer(p);
	}
}
