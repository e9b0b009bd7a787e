/*
 * Reads the baked GeckoLib animation file and samples per-bone rotation or position from its
 * keyframes at a given clip time. Clips are cached in the static TRACKS map under their names with
 * the "animation.axe." prefix removed. Every sample and ready call first runs refresh, which
 * rebuilds the map whenever GeckoLibCache returns a different instance. pose picks the clip and
 * time for a player's current suit action.
 */
package com.ralriren.client.animation;

import com.eliotlash.mclib.math.IValue;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.common.CloakKatana;
import com.ralriren.common.SuitActions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.keyframe.AnimationPoint;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.loading.object.BakedAnimations;

/** Maps pure client action state to the .animation.json. */
public final class AxeAnimation {
	public static final ResourceLocation FILE =
		new ResourceLocation("ralriren", "animations/cloak_axe.animation.json");
	private static BakedAnimations source;
	private static final Map<String, Map<String, BoneAnimation>> TRACKS = new HashMap<>();

	private AxeAnimation() {
	}

	public record Pose(String clip, float time) {
		public Vector3f position(String bone) {
			return AxeAnimation.sample(clip, bone, time, false);
		}

		public Vector3f rotation(String bone) {
			return AxeAnimation.sample(clip, bone, time, true);
		}
	}

	/**
	 * A light swing plays combo_ plus the variant, so variant 2 selects combo_2. Variant 4 of the
	 * forged draw switches to the counter clip.
	 */
	public static Pose pose(AbstractClientPlayer player, float partial) {
		SuitActions.Action action = ClientSuitState.action(player);
		boolean katana = CloakKatana.isModel(CosmeticVisuals.selected(player, "axe").model());
		String clip = switch (action) {
			case AXE_LIGHT -> katana
				? "katana_light"
				: "combo_" + ClientSuitState.variant(player);
			case AXE_HEAVY -> "shove";
			case AXE_HELLFORGED -> "hellcleave";
			case KATANA_DRAW -> "nightfalls_draw";
			case KATANA_FORGED_DRAW -> ClientSuitState.variant(player) == 4
				? "nightfalls_counter" : "katana_forged_draw";
			default -> katana ? "katana_idle" : "idle";
		};
		// Axe actions use time elapsed in the action. Other actions loop on tick count modulo 40,
		// so tick 95 with partial 0.5 gives 15.5.
		return new Pose(clip,
			SuitActions.axe(action)
				? ClientSuitState.elapsed(player, partial)
				: (player.f_19797_ + partial) % 40.0F);
	}

	/** True during a light swing with a selected model that is not a katana. */
	public static boolean oneHand(AbstractClientPlayer player) {
		return ClientSuitState.action(player) == SuitActions.Action.AXE_LIGHT
			&& !CloakKatana.isModel(CosmeticVisuals.selected(player, "axe").model());
	}

	public static boolean ready() {
		refresh();
		// ready only succeeds when every listed clip name is present after the prefix is stripped;
		// it does not check individual bones.
		return source != null && TRACKS.keySet().containsAll(Set.of(
			"idle", "classic_light", "forged_light", "shove", "hellcleave",
			"katana_idle", "katana_light", "katana_draw", "katana_forged_draw",
			"combo_0", "combo_1", "combo_2", "combo_3",
			"nightfalls_draw", "nightfalls_counter",
			"source_chain_launch", "source_chain_reel"));
	}

	private static void refresh() {
		BakedAnimations loaded = GeckoLibCache.getBakedAnimations().get(FILE);
		// The check compares identity, so the map is rebuilt only when the cache hands back a
		// different object, such as after a resource reload. A null result clears every track.
		if (loaded == source) return;
		source = loaded;
		TRACKS.clear();
		if (source == null) return;
		for (Animation animation : source.animations().values()) {
			Map<String, BoneAnimation> bones = new HashMap<>();
			for (BoneAnimation bone : animation.boneAnimations()) {
				bones.put(bone.boneName(), bone);
			}
			TRACKS.put(animation.name().replace("animation.axe.", ""), bones);
		}
	}

	public static Vector3f sample(String clip, String bone, float time, boolean rotation) {
		refresh();
		Map<String, BoneAnimation> bones = TRACKS.get(clip);
		BoneAnimation animation = bones == null ? null : bones.get(bone);
		// A missing clip or bone yields a zero vector rather than failing. AbilityMotion.ready
		// relies on this to detect absent clips.
		if (animation == null) return new Vector3f();
		var keys = rotation ? animation.rotationKeyFrames() : animation.positionKeyFrames();
		Vector3f result = new Vector3f(
			axis(keys.xKeyframes(), time),
			axis(keys.yKeyframes(), time),
			axis(keys.zKeyframes(), time));
		// Rotation x and y are negated while z keeps its sign; positions are returned as sampled.
		if (rotation) result.mul(-1.0F, -1.0F, 1.0F);
		return result;
	}

	/**
	 * Walks the keyframes in order, subtracting each length from the remaining time until one
	 * contains it. With lengths 5 and 10, time 12 leaves 7 and evaluates the second key at 7 of
	 * 10. Negative time is treated as 0, zero-length keys are skipped, and time past the end
	 * returns the last key's end value.
	 */
	private static float axis(List<Keyframe<IValue>> keys, float time) {
		if (keys.isEmpty()) return 0.0F;
		double remaining = Math.max(0.0F, time);
		for (Keyframe<IValue> key : keys) {
			if (key.length() <= 0.0) continue;
			if (remaining <= key.length()) {
				return (float) key.easingType().apply(new AnimationPoint(
					key, remaining, key.length(), key.startValue().get(), key.endValue().get()));
			}
			remaining -= key.length();
		}
		return (float) keys.get(keys.size() - 1).endValue().get();
	}
}
