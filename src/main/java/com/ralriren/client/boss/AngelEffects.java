/*
 * Keeps per-boss memory and draws the Angel boss's client effects. At the end of each client tick
 * it records, for each living cached Angel, a short trail during dive actions, spawns block and
 * dust bursts when the impact sequence changes, and emits action particles. In the after-particles
 * render stage it draws in world space, under one GLOW buffer flushed at the end, the arrival
 * column, palm charge, blast beam, target rings, holy impact rings and trail. Rendering only reads
 * the memory that ticking fills, so a boss without an entry skips the impact and trail parts.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.AngelPose;
import com.ralriren.client.NecroVisuals;
import com.ralriren.client.SpawnSuitRenderer;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side effects for the Angel boss: dive trails, landing impact particles and rings, action indicators and the
 * charged blast beam.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class AngelEffects {
	private static final int GOLD = 0xF3C663, WHITE = 0xFFF7DA;
	private static final RenderType GLOW = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
	private static final Vec3 X = new Vec3(1, 0, 0), Y = new Vec3(0, 1, 0), Z = new Vec3(0, 0, 1);
	private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1F, .8F, .31F), .8F);
	/**
	 * Per-boss state carried between ticks and frames: last impact sequence seen, last tick the
	 * boss was present, start tick, position and kind of the latest impact, and trail points
	 * oldest first.
	 */
	private static final class Memory {
		int impact = -1;
		/**
		 * impactAt starts far in the past so no holy ring is drawn before a real impact.
		 */
		long seen, impactAt = -1000;
		Vec3 impactPos = Vec3.f_82478_;
		boolean holy;
		final ArrayDeque<Vec3> trail = new ArrayDeque<>();
	}
	/**
	 * Keyed by entity UUID in insertion order, so once 32 entries exist the earliest added is
	 * evicted to make room.
	 */
	private static final LinkedHashMap<UUID,Memory> MEMORIES = new LinkedHashMap<>();
	private static ClientLevel world;

	private static Memory memory(AngelBoss a) {
		Memory result = MEMORIES.get(a.m_20148_());
		if (result == null) {
			if (MEMORIES.size() >= 32) MEMORIES.remove(MEMORIES.keySet().iterator().next());
			MEMORIES.put(a.m_20148_(), result = new Memory());
		}
		return result;
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent e) {
		if (e.phase != TickEvent.Phase.END)
			return;
		Minecraft mc = Minecraft.m_91087_();
		// Changing or leaving the level discards all memory, since stored tick times and positions
		// belong to the previous level.
		if (mc.f_91073_ != world) {
			world = mc.f_91073_;
			MEMORIES.clear();
		}
		if (mc.f_91074_ == null || world == null || mc.m_91104_())
			return;
		long now = world.m_46467_();
		// Entries for bosses unseen for more than 60 ticks are dropped, e.g. one last seen at tick
		// 1000 goes at tick 1061.
		MEMORIES.values().removeIf(entry -> now - entry.seen > 60);
		for (AngelBoss a : BossVisualCache.angels()) {
			if (!a.m_6084_())
				continue;
			Memory m = memory(a);
			m.seen = now;
			int action = a.action();
			int age = (int) a.actionAge(0);
			// Points are recorded during ages 32 to 61 of action 6, or from age 88 of action 8
			// while holyImpactAge is negative; at most 12 points 1.55 above the boss are kept, and
			// outside these windows the oldest point is removed each tick so the trail shrinks
			// away within 12 ticks.
			if ((action == 6 && age >= 32 && age < 62)
					|| (action == 8 && age >= 88 && a.holyImpactAge() < 0)) {
				m.trail.addLast(a.m_20182_().m_82520_(0, 1.55, 0));
				if (m.trail.size() > 12)
					m.trail.removeFirst();
			} else if (!m.trail.isEmpty())
				m.trail.removeFirst();
			// The stored sequence is updated even when the burst is skipped, so an old impact is
			// not replayed on a later tick.
			if (m.impact != a.impactSequence()) {
				m.impact = a.impactSequence();
				// Only play the burst for impacts that started within the last 10 ticks
				if (now - a.impactStartedAt() >= 0 && now - a.impactStartedAt() < 10) {
					m.impactAt = a.impactStartedAt();
					m.impactPos = a.impactPosition();
					m.holy = action == 8;
					// Block particles use the state of the block below the impact point and are
					// spread around a half-block circle by a fixed step of 2.39996 radians per
					// particle.
					BlockState state = world.m_8055_(BlockPos.m_274446_(m.impactPos).m_7495_());
					for (int i = 0; i < (m.holy ? 28 : 10); i++) {
						double angle = i * 2.39996;
						world.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state),
								m.impactPos.f_82479_ + Math.cos(angle) * .5, m.impactPos.f_82480_ + .1,
								m.impactPos.f_82481_ + Math.sin(angle) * .5, Math.cos(angle) * .13,
								.08 + world.f_46441_.m_188500_() * .12, Math.sin(angle) * .13);
					}
					for (int i = 0; i < (m.holy ? 16 : 6); i++)
						world.m_7106_(GOLD_DUST, m.impactPos.f_82479_ + (world.f_46441_.m_188500_() - .5), m.impactPos.f_82480_ + .2,
								m.impactPos.f_82481_ + (world.f_46441_.m_188500_() - .5), 0, .02, 0);
				}
			}
			// Arrival sparks rise every third tick during the first 42 ticks of action 1.
			if (action == 1 && age < 42 && age % 3 == 0)
				world.m_7106_(ParticleTypes.f_123810_, a.m_20185_() + (world.f_46441_.m_188500_() - .5) * 1.3, a.m_20186_() + .4 + world.f_46441_.m_188500_() * 2.2,
						a.m_20189_() + (world.f_46441_.m_188500_() - .5) * 1.3, 0, .07, 0);
			// Gold dust drifts off the palm every third tick during ages 20 to 45 of action 7.
			if (action == 7 && age >= 20 && age < 46 && age % 3 == 0) {
				Vec3 at = chargePoint(a, 0);
				world.m_7106_(GOLD_DUST, at.f_82479_, at.f_82480_, at.f_82481_, (world.f_46441_.m_188500_() - .5) * .015, .01,
						(world.f_46441_.m_188500_() - .5) * .015);
			}
		}
	}

	private static Vec3 chargePoint(AngelBoss a, float partial) {
		return AngelPose.rightPalm(a, partial);
	}

	/**
	 * Builds an open tube of 16 vertical quads, each spanning 22.5 degrees, from at up by height.
	 */
	private static void cylinder(PoseStack p, VertexConsumer out, Vec3 at, double height, double radius, int color, float alpha) {
		for (int i = 0; i < 16; i++) {
			double angleA = i * Math.PI / 8, angleB = (i + 1) * Math.PI / 8;
			Vec3 a = at.m_82520_(Math.cos(angleA) * radius, 0, Math.sin(angleA) * radius), b = at.m_82520_(Math.cos(angleB) * radius, 0, Math.sin(angleB) * radius);
			EnergyBeam.quad(p, out, a, b, b.m_82520_(0, height, 0), a.m_82520_(0, height, 0), color, alpha);
		}
	}

	private static void arrival(PoseStack p, VertexConsumer out, AngelBoss boss, float age, float time, float partial) {
		// flare ramps from 0 at age -1 to full at age 2, holds until age 8 and fades out by age
		// 32; at age 20 it is 0.5.
		float flare = (1 - Mth.m_14036_((age - 8) / 24, 0, 1)) * Mth.m_14036_((age + 1) / 3, 0, 1);
		Vec3 feet = boss.m_20318_(partial);
		// The column reaches the level's top build height, capped at 160 blocks above the feet.
		double height = Math.min(160, boss.m_9236_().m_151558_() - feet.f_82480_);
		if (flare > 0) {
			cylinder(p, out, feet, height, .20, WHITE, .75F * flare);
			cylinder(p, out, feet, height, .40, GOLD, .22F * flare);
			cylinder(p, out, feet, height, .72, GOLD, .05F * flare);
		}
		// Ground rings fade linearly from age 30 to 60, and their radius wobbles between 0.95 and
		// 1.25.
		float fade = 1 - Mth.m_14036_((age - 30) / 30, 0, 1);
		if (fade <= 0)
			return;
		double radius = 1.1 + Math.sin(age * .09) * .15;
		NecroVisuals.ring(p, out, feet.m_82520_(0, .025, 0), X, Z, radius, radius - .045, GOLD, .7F * fade, time * .025, 64);
		NecroVisuals.ring(p, out, feet.m_82520_(0, .03, 0), X, Z, radius * .68, radius * .65, WHITE, .65F * fade, -time * .03, 48);
		// Eight spokes at 45 degree steps run from 0.74 to 1.12 of the radius; crossing each
		// direction with Y gives the ribbon its sideways width.
		for (int i = 0; i < 8; i++) {
			double theta = i * Math.PI / 4;
			Vec3 dir = new Vec3(Math.cos(theta), 0, Math.sin(theta));
			NecroVisuals.ribbon(p, out, feet.m_82549_(dir.m_82490_(radius * .74)).m_82520_(0, .035, 0),
					feet.m_82549_(dir.m_82490_(radius * 1.12)).m_82520_(0, .035, 0), dir.m_82537_(Y).m_82490_(.022), WHITE, .65F * fade);
		}
	}

	private static void charge(PoseStack p, VertexConsumer out, AngelBoss boss, float age, float time, float partial) {
		// The charge grows over ages 9 to 45, taking the radius from 0.08 to 0.28.
		float amount = Mth.m_14036_((age - 9) / 36, 0, 1);
		Vec3 at = chargePoint(boss, partial);
		double radius = .08 + .20 * amount;
		// The axis pairs (X,Z), (Y,Z) and (Y,X) place one ring set in each plane around the palm.
		for (int axis = 0; axis < 3; axis++) {
			Vec3 u = axis == 0 ? X : Y, v = axis == 2 ? X : Z;
			NecroVisuals.ring(p, out, at, u, v, radius, radius * .64, GOLD, .50F * amount, time * .13 + axis, 24);
			NecroVisuals.ring(p, out, at, u, v, radius * .56, 0, WHITE, .45F * amount, -time * .19, 16);
		}
		// Seven ribbons start at rotating points spread around the palm and converge on it.
		for (int i = 0; i < 7; i++) {
			double theta = i * 2.39996 + time * .09;
			Vec3 start = at.m_82520_(Math.cos(theta) * radius * 2, Math.sin(theta) * radius * 1.5, Math.sin(theta * .8) * radius);
			NecroVisuals.ribbon(p, out, start, at, new Vec3(.012, 0, .012), GOLD, .45F * amount);
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent e) {
		if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null)
			return;
		List<AngelBoss> bosses = BossVisualCache.angels();
		if (bosses.isEmpty())
			return;
		PoseStack p = e.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		VertexConsumer out = buffers.m_6299_(GLOW);
		Vec3 camera = e.getCamera().m_90583_();
		float partial = e.getPartialTick();
		float time = mc.f_91073_.m_46467_() + partial;
		p.m_85836_();
		// Translating by the negative camera position lets every effect below use world
		// coordinates.
		p.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
		for (AngelBoss a : bosses) {
			if (!a.m_6084_())
				continue;
			float age = a.actionAge(partial);
			int action = a.action();
			if (action == 1) arrival(p, out, a, age, time, partial);
			if (action == 7 && age < 46) charge(p, out, a, age, time, partial);
			if (action == 7 && age >= 46 && age < 60) {
				// strength rises along a quarter sine over the first 2 ticks of the 14-tick blast
				// and falls to 0 over the last 6; at elapsed 10 it is about 0.67.
				float elapsed = age - 46, strength = Mth.m_14031_(Math.min(1, elapsed / 2) * 1.5707964F)
						* Mth.m_14036_((14 - elapsed) / 6, 0, 1);
				EnergyBeam.render(p, out, a.blastFrom(), a.blastTo(), strength, time, 0, GOLD, WHITE);
				for (int axis = 0; axis < 3; axis++)
					NecroVisuals.ring(p, out, a.blastTo(), axis == 0 ? X : Y, axis == 2 ? X : Z,
							.12 + elapsed * .04, .08 + elapsed * .03, GOLD, .60F * strength, elapsed * .10, 20);
			}
			// From ages 24 to 87 of action 8, two rings mark the locked target, fading in over 12
			// ticks.
			if (action == 8 && age >= 24 && age < 88) {
				Vec3 at = a.lockedTarget().m_82520_(0, .035, 0);
				float fade = Mth.m_14036_((age - 24) / 12, 0, 1);
				NecroVisuals.ring(p, out, at, X, Z, 1.10, 1.035, GOLD, .42F * fade, time * .015, 48);
				NecroVisuals.ring(p, out, at, X, Z, .66, .61, WHITE, .35F * fade, -time * .03, 48);
			}
			Memory m = MEMORIES.get(a.m_20148_());
			if (m == null)
				continue;
			// Holy impact rings grow 0.14 per tick from radius 0.2 and fade over 22 ticks,
			// reaching radius 1.6 at age 10.
			float impactAge = mc.f_91073_.m_46467_() - m.impactAt + partial;
			if (m.holy && impactAge >= 0 && impactAge < 22) {
				float fade = 1 - impactAge / 22;
				double radius = .2 + impactAge * .14;
				NecroVisuals.ring(p, out, m.impactPos.m_82520_(0, .04, 0), X, Z, radius, radius - .10, GOLD, .5F * fade, 0, 64);
				NecroVisuals.ring(p, out, m.impactPos.m_82520_(0, .08, 0), X, Z, radius * .94, radius * .89, WHITE, .6F * fade, 0, 64);
			}
			// Each consecutive pair of points gets a gold ribbon and two thin white ones offset
			// sideways along the locked yaw; alpha grows toward the newest point and stays below
			// 0.16.
			if (m.trail.size() > 1) {
				double yaw = Math.toRadians(a.lockedYaw());
				Vec3 wing = new Vec3(Math.cos(yaw) * .9, .08, Math.sin(yaw) * .9);
				Vec3 previous = null;
				int j = 0;
				for (Vec3 at : m.trail) {
					if (previous != null) {
						float fade = (float) j / m.trail.size() * .16F;
						NecroVisuals.ribbon(p, out, previous, at, Y.m_82490_(.08), GOLD, fade);
						NecroVisuals.ribbon(p, out, previous.m_82549_(wing), at.m_82549_(wing), Y.m_82490_(.015), WHITE, fade);
						NecroVisuals.ribbon(p, out, previous.m_82546_(wing), at.m_82546_(wing), Y.m_82490_(.015), WHITE, fade);
					}
					previous = at;
					j++;
				}
			}
		}
		p.m_85849_();
		// Ending the GLOW batch draws everything queued this frame.
		buffers.m_109912_(GLOW);
	}

	/**
	 * Utility class; not instantiable.
	 */
	private AngelEffects() { }
}
