/*
 * Drives whole-body poses for several abilities on a SpawnSuitModel by sampling named clips
 * through AxeAnimation.sample and layering fixed offsets on top. Each public pose method reads
 * per-player timers, charge ids and Bonding data to get a clip age and a blend weight, and returns
 * early when its ability is idle. The shared apply and part helpers write the torso, arms and
 * forearms, and the caller's extra leg and arm offsets come after them. Where apply runs first,
 * those offsets are not blended away.
 */
package com.ralriren.client.animation;

import com.ralriren.client.ClientCombatState;
import com.ralriren.client.NecroVisuals;
import com.ralriren.client.PullAnimation;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Bonding;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.NecroIncinerate;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Authored structural motion for moves whose identity is a whole-body pose.
 */
public final class AbilityMotion {
	/**
	 * Clip names that ready() probes; pull, incinerate and hellbreaker also use clips not listed
	 * here.
	 */
	public static final String[] CLIPS = {
		"shock_start", "shock_idle", "shock_activate",
		"necro_charge", "necro_release",
		"pull_shoulder_launch", "pull_shoulder_reel",
		"pull_battle_launch", "pull_battle_reel"
	};

	/**
	 * A clip counts as loaded only when its torso rotation at time 5 is non-zero, because sample
	 * returns a zero vector for a missing clip or bone. A loaded clip whose torso sits exactly at
	 * zero at that time would also make this return false.
	 */
	public static boolean ready() {
		for (String clip : CLIPS) {
			if (AxeAnimation.sample(clip, "torso", 5.0F, true).lengthSquared() == 0.0F) return false;
		}
		return true;
	}

	/**
	 * Turns the BlastPose cooldown into a rising age: a cooldown of 14 gives age 0, and a cooldown
	 * of 0 gives age 14.
	 */
	public static float necroAge(AbstractClientPlayer player, float partial) {
		return 14.0F - ClientCombatState.cooldown(player, "BlastPose", partial);
	}

	/**
	 * Charging takes priority over the release pose, and nothing is applied when there is no
	 * matching charge and the BlastPose cooldown is not positive.
	 */
	public static void necro(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		boolean charging = AbilityCharge.id(player).endsWith("necro_blast");
		float release = ClientCombatState.cooldown(player, "BlastPose", partial);
		if (!charging && release <= 0.0F) return;
		// While charging, the ticks since HeldAt are divided by 8, passed through Mth.m_14036_
		// with 0 and 1, and scaled by 20 to address the clip; for 4 ticks held the argument is
		// 0.5, giving clip time 10.
		float age = charging
			? Mth.m_14036_((player.m_9236_().m_46467_() - Bonding.data(player).m_128454_("HeldAt") + partial) / 8.0F, 0.0F, 1.0F) * 20.0F
			: necroAge(player, partial);
		// The charge fades in by age/5. The release holds full weight until age 8 and then fades,
		// with the ease input going from 0 at age 8 to 1 at age 14.
		float layer = charging
			? ClientCombatState.ease(age / 5.0F)
			: 1.0F - ClientCombatState.ease((age - 8.0F) / 6.0F);
		apply(model, charging ? "necro_charge" : "necro_release", age, layer);
		// These lines run after apply because part overwrites f_102811_ and f_102812_ by blending.
		// Adding the f_102808_ share afterwards keeps it from being scaled down again.
		model.f_102811_.f_104203_ += model.f_102808_.f_104203_ * 0.55F * layer;
		model.f_102811_.f_104204_ += model.f_102808_.f_104204_ * 0.65F * layer;
		model.f_102812_.f_104203_ += model.f_102808_.f_104203_ * 0.35F * layer;
		model.f_102812_.f_104204_ += model.f_102808_.f_104204_ * 0.40F * layer;
		model.f_102813_.f_104203_ -= 0.12F * layer;
		model.f_102814_.f_104203_ += 0.10F * layer;
		model.rightShin.f_104203_ += 0.14F * layer;
		model.leftShin.f_104203_ += 0.09F * layer;
	}

	/**
	 * One sampled shock frame: clip name, clip time and blend weight; shockPose returns null
	 * instead when no shock pose is active.
	 */
	public record ShockPose(String clip, float time, float weight) {
	}

	public static ShockPose shockPose(AbstractClientPlayer player, float partial) {
		CompoundTag data = Bonding.data(player);
		boolean charging = AbilityCharge.id(player).endsWith("shell_shock");
		float flash = ClientCombatState.cooldown(player, "ShockCharge", partial);
		float release = NecroVisuals.timer(player, "ShockRelease", partial);
		// A running ShockRelease timer wins over charging. It plays shock_activate at age 14 minus
		// the timer, and the weight starts fading at age 10.
		if (release > 0.0F) {
			float age = 14.0F - release;
			return new ShockPose("shock_activate", age, 1.0F - ClientCombatState.ease((age - 10.0F) / 4.0F));
		}
		if (!charging && flash <= 0.0F) return null;
		// After a charge ends, the flash pose resumes from the stored ShockPower. A power of 0.25
		// adds 25 ticks, so one tick after ShockAt the age is 26, which lands in shock_idle at
		// time 6.
		float age = charging
			? player.m_9236_().m_46467_() - data.m_128454_("HeldAt") + partial
			: Math.round(data.m_128457_("ShockPower") * 100.0F)
			+ player.m_9236_().m_46467_() - data.m_128454_("ShockAt") + partial;
		age = Math.max(0.0F, age);
		// Under age 20 shock_start plays directly. After that shock_idle loops every 60 ticks, so
		// an age of 95 samples idle at 15.
		return new ShockPose(
			age < 20.0F ? "shock_start" : "shock_idle",
			age < 20.0F ? age : (age - 20.0F) % 60.0F,
			ClientCombatState.ease(age / 3.0F));
	}

	public static void shock(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		ShockPose pose = shockPose(player, partial);
		if (pose == null) return;
		apply(model, pose.clip(), pose.time(), pose.weight());
		model.f_102813_.f_104203_ -= 0.18F * pose.weight();
		model.f_102814_.f_104203_ += 0.12F * pose.weight();
	}

	public static void pull(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		float weight = PullAnimation.weight(player, partial);
		if (weight <= 0.0F) return;
		float age = PullAnimation.age(player, partial);
		// The launch phase lasts at least 2 ticks even when PullLaunch is missing or smaller,
		// which also keeps age / launch from dividing by zero.
		float launch = Math.max(2, Bonding.data(player).m_128451_("PullLaunch"));
		boolean reel = age >= launch;
		String clip = "pull_" + (PullAnimation.left(player) ? "battle" : "shoulder")
			+ (reel ? "_reel" : "_launch");
		// Without a PullTarget entry, the source_chain clips replace both the side-specific clips.
		if (!Bonding.data(player).m_128403_("PullTarget")) {
			clip = reel ? "source_chain_reel" : "source_chain_launch";
		}
		// Both phases are normalised to 0..1 and scaled by 20 for the clip. The reel spans 7 ticks
		// with a target and 33.333 without one; with a launch of 4, an age of 2 gives time 0.5 and
		// clip time 10.
		float time = reel
			? Mth.m_14036_((age - launch) / (Bonding.data(player).m_128403_("PullTarget") ? 7.0F : 33.333F), 0.0F, 1.0F)
			: Mth.m_14036_(age / launch, 0.0F, 1.0F);
		apply(model, clip, time * 20.0F, weight);
		// The leg offsets are additionally scaled by PullAnimation.cast, so they can differ from
		// the clip's blend weight.
		float cast = PullAnimation.cast(player, partial);
		model.f_102813_.f_104203_ -= 0.16F * weight * cast;
		model.f_102814_.f_104203_ += 0.12F * weight * cast;
		model.rightShin.f_104203_ += 0.25F * weight * cast;
		model.leftShin.f_104203_ += 0.16F * weight * cast;
		// Only the battle variant makes f_102812_ follow f_102808_. It is applied after apply for
		// the same blending reason as in necro.
		if (PullAnimation.left(player)) {
			model.f_102812_.f_104203_ += model.f_102808_.f_104203_ * 0.60F * weight;
			model.f_102812_.f_104204_ += model.f_102808_.f_104204_ * 0.65F * weight;
		}
	}

	public static void incinerate(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		if (!NecroIncinerate.active(player)) return;
		// The age is measured from IncinerateAt and floored at 0. The clip time stops at 20, so
		// shock_start freezes on its last sampled frame.
		float age = Math.max(0.0F, player.m_9236_().m_46467_()
			- Bonding.data(player).m_128454_("IncinerateAt") + partial);
		apply(model, "shock_start", Math.min(20.0F, age), ClientCombatState.ease(age / 3.0F));
		// From age 17 to 24 the hold input rises, moving the arms from the clip pose toward fixed
		// targets. The heat term oscillates with tick count, adding 0.018 times the Mth.m_14031_
		// value to one arm and subtracting it from the other.
		float hold = ClientCombatState.ease((age - 17.0F) / 7.0F);
		float heat = Mth.m_14031_((player.f_19797_ + partial) * 1.3F) * 0.018F;
		model.f_102811_.f_104203_ = Mth.m_14179_(hold, model.f_102811_.f_104203_, 0.67F + heat);
		model.f_102812_.f_104203_ = Mth.m_14179_(hold, model.f_102812_.f_104203_, 0.67F - heat);
		model.f_102811_.f_104204_ = Mth.m_14179_(hold, model.f_102811_.f_104204_, -0.08F);
		model.f_102812_.f_104204_ = Mth.m_14179_(hold, model.f_102812_.f_104204_, 0.08F);
		model.f_102811_.f_104205_ = Mth.m_14179_(hold, model.f_102811_.f_104205_, 0.14F);
		model.f_102812_.f_104205_ = Mth.m_14179_(hold, model.f_102812_.f_104205_, -0.14F);
		model.rightForearm.f_104203_ = Mth.m_14179_(hold, model.rightForearm.f_104203_, -0.20F);
		model.leftForearm.f_104203_ = Mth.m_14179_(hold, model.leftForearm.f_104203_, -0.20F);
	}

	public static void hellbreaker(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		if (!Hellbreaker.active(player)) return;
		float age = Hellbreaker.age(player, partial);
		// The phases run on separate age windows: ascend on 0..20, swing on 40..44 and recovery on
		// 48..60. Weight ramps in over the first 4 ticks and falls with recovery, and batsu is the
		// swing still scaled by recovery.
		float ascend = ClientCombatState.ease(age / 20.0F);
		float swing = ClientCombatState.ease((age - 40.0F) / 4.0F);
		float recover = 1.0F - ClientCombatState.ease((age - 48.0F) / 12.0F);
		float weight = ClientCombatState.ease(age / 4.0F) * recover;
		float batsu = swing * recover;
		// Each target is itself chosen by batsu, so the torso moves from -0.06 toward 1.45 as the
		// strike lands, all blended in by weight.
		model.f_102810_.f_104203_ = Mth.m_14179_(weight, model.f_102810_.f_104203_, Mth.m_14179_(batsu, -0.06F, 1.45F));
		model.f_102810_.f_104204_ = Mth.m_14179_(weight, model.f_102810_.f_104204_, 0.0F);
		model.f_102810_.f_104205_ = Mth.m_14179_(weight, model.f_102810_.f_104205_, 0.0F);
		// Index 0 is the f_102811_ side with side -1, and index 1 is the f_102812_ side with +1.
		// This mirrors the z roll, which vanishes as batsu reaches 1.
		for (int i = 0; i < 2; i++) {
			float side = i == 0 ? -1.0F : 1.0F;
			ModelPart arm = i == 0 ? model.f_102811_ : model.f_102812_;
			ModelPart forearm = i == 0 ? model.rightForearm : model.leftForearm;
			arm.f_104203_ = Mth.m_14179_(weight, arm.f_104203_,
				Mth.m_14179_(batsu, Mth.m_14179_(ascend, -0.30F, -2.98F), -1.45F));
			arm.f_104204_ = Mth.m_14179_(weight, arm.f_104204_, 0.0F);
			arm.f_104205_ = Mth.m_14179_(weight, arm.f_104205_, side * 0.17F * (1.0F - batsu));
			forearm.f_104203_ = Mth.m_14179_(weight, forearm.f_104203_,
				Mth.m_14179_(batsu, Mth.m_14179_(ascend, -0.65F, -0.25F), 0.0F));
			forearm.f_104204_ = Mth.m_14179_(weight, forearm.f_104204_, 0.0F);
			forearm.f_104205_ = Mth.m_14179_(weight, forearm.f_104205_, 0.0F);
		}
		model.f_102813_.f_104203_ = Mth.m_14179_(weight, model.f_102813_.f_104203_, -0.91F * batsu);
		model.f_102814_.f_104203_ = Mth.m_14179_(weight, model.f_102814_.f_104203_, -0.91F * batsu);
		model.f_102813_.f_104204_ = Mth.m_14179_(weight, model.f_102813_.f_104204_, 0.0F);
		model.f_102814_.f_104204_ = Mth.m_14179_(weight, model.f_102814_.f_104204_, 0.0F);
		model.f_102813_.f_104205_ = Mth.m_14179_(weight, model.f_102813_.f_104205_, -0.035F);
		model.f_102814_.f_104205_ = Mth.m_14179_(weight, model.f_102814_.f_104205_, 0.035F);
		// The knees bend into the strike as it lands.
		model.rightShin.f_104203_ = Mth.m_14179_(weight, model.rightShin.f_104203_, 1.82F * batsu);
		model.leftShin.f_104203_ = Mth.m_14179_(weight, model.leftShin.f_104203_, 1.82F * batsu);
	}

	/**
	 * Blends all three rotation axes of one part toward the clip's sampled rotation for the bone,
	 * with weight as the first argument of each Mth.m_14179_ call.
	 */
	private static void part(ModelPart part, String bone, String clip, float time, float weight) {
		Vector3f value = AxeAnimation.sample(clip, bone, time, true);
		part.f_104203_ = Mth.m_14179_(weight, part.f_104203_, value.x);
		part.f_104204_ = Mth.m_14179_(weight, part.f_104204_, value.y);
		part.f_104205_ = Mth.m_14179_(weight, part.f_104205_, value.z);
	}

	/**
	 * The torso rotation is added, scaled by weight, on top of whatever pose the body already has,
	 * while the arm and forearm parts are blended toward the clip instead.
	 */
	private static void apply(SpawnSuitModel model, String clip, float time, float weight) {
		Vector3f body = AxeAnimation.sample(clip, "torso", time, true);
		model.f_102810_.f_104203_ += body.x * weight;
		model.f_102810_.f_104204_ += body.y * weight;
		model.f_102810_.f_104205_ += body.z * weight;
		part(model.f_102811_, "right_arm", clip, time, weight);
		part(model.f_102812_, "left_arm", clip, time, weight);
		part(model.rightForearm, "right_forearm", clip, time, weight);
		part(model.leftForearm, "left_forearm", clip, time, weight);
	}
}
