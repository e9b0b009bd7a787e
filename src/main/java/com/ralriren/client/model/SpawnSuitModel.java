/*
 * Poses and draws a segmented suit over a player rig whose bones carry no cubes of their own,
 * apart from two eye cubes. The pose method m_6973_ first reads many client-side state sources
 * into public fields: suit style, formation, cloak and chain weights, and concealment. It then
 * calls m_233569_ on every part, lets the superclass pose the rig, and layers action, ability,
 * combat and status poses in a fixed order where later stages overwrite or add to earlier ones. If
 * those stages changed the torso angles, the shoulders and head are swung around a pelvis point so
 * they stay attached. The render methods read the fields written during posing to choose one mesh
 * set per bone, so posing must run before rendering. previousShell and previousArm briefly swap
 * the style fields to draw another style and restore them in finally.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.BattleVisuals;
import com.ralriren.client.ClientBondState;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.client.FlurryVisuals;
import com.ralriren.client.FuryVisuals;
import com.ralriren.client.HellbreakerVisuals;
import com.ralriren.client.NoHandsVisuals;
import com.ralriren.client.PullAnimation;
import com.ralriren.client.SuitEvolutionVisuals;
import com.ralriren.client.animation.AbilityMotion;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Ambush;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.FightingSpirit;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.Interrogated;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.StreetFight;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitActions;
import com.ralriren.common.TightGrip;
import com.ralriren.common.Warhead;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pose results are kept in public mutable fields that the render methods and other callers read
 * afterwards. The pose method rewrites every field on each call except outgoingFit and
 * outgoingArmorFit, which only previousShell and previousArm change, and both restore them.
 */
public final class SpawnSuitModel extends HumanoidModel<AbstractClientPlayer> {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("ralriren", "suit"), "main");

	/**
	 * Children named forearm and shin, looked up under the arm and leg bones. The pose method
	 * derives their pitch from the parent bone's pitch on every call.
	 */
	public final ModelPart rightForearm;
	public final ModelPart leftForearm;
	public final ModelPart rightShin;
	public final ModelPart leftShin;
    /**
     * Eye cubes under the head. They are drawn only for the default style and also anchor the
     * default eye glow.
     */
    private final ModelPart leftEye;
    private final ModelPart rightEye;
    /**
     * Filled once from root so that each pose call can run m_233569_ on every part before the
     * superclass poses and before the additive += and -= stages below run.
     */
    private final ModelPart[] rigParts;
    /**
     * torsoBase is written in the pose method right after the superclass runs and is read later by
     * attachUpperBody. The other quaternions and vectors are scratch objects reused on every call
     * to avoid per-frame allocation.
     */
    private final Quaternionf torsoBase = new Quaternionf();
    private final Quaternionf torsoDelta = new Quaternionf();
    private final Quaternionf jointRotation = new Quaternionf();
    private final Vector3f pelvis = new Vector3f();
    private final Vector3f attachment = new Vector3f();
    private final Vector3f jointAngles = new Vector3f();
    /**
     * Scale on x and z for every surface and for the eyes. It is 1 except while previousShell or
     * previousArm substitute the caller's fit.
     */
    public float outgoingFit = 1.0F;
    /**
     * Scale on x and z for the evolution armour only. It drops below 1 only when the classic shell
     * is drawn while an alternate style is current.
     */
    public float outgoingArmorFit = 1.0F;
	/**
	 * Read as 0 for none. surface grows armour whenever it is above 0, and the arm flare runs only
	 * strictly between 0 and 1.
	 */
	public float evolution;
	public float ultimateAbsorb;
	/**
	 * At 1 the suit counts as fully formed. poseFormation runs only in [0, 1), and the eyes need
	 * at least 0.955.
	 */
	public float formation = 1.0F;
	/**
	 * Weight of bond mode 1, reduced by the arsenal gather. surface darkens meshes by up to 99.5%
	 * of this weight.
	 */
	public float cloakMode;
	public float chainsMode;
	/**
	 * Above 0.02 it switches the default body to its battle mesh. It also drives the brace pose
	 * while the battle mode is changing.
	 */
	public float battleAbsorb;
	/**
	 * When true, m_7695_ returns before drawing anything.
	 */
	public boolean enclosed;
	/**
	 * When true, m_7695_ draws the head and skips the body and limbs.
	 */
	public boolean bodyConcealed;
	public boolean furyHardware;
	public boolean ninjaSuit;
	public boolean knightSuit;
	public boolean shadowSuit;
	public boolean futureSuit;
	/**
	 * While morphing, formation comes from the morph progress, the body is never concealed, and
	 * surface skips the cloak darkening.
	 */
	public boolean subclassForm;

	/**
	 * The child names looked up here must match the ones createBodyLayer creates.
	 */
	public SpawnSuitModel(ModelPart root) {
		super(root);
        rigParts = root.m_171331_().toArray(ModelPart[]::new);
		this.rightForearm = this.f_102811_.m_171324_("forearm");
		this.leftForearm = this.f_102812_.m_171324_("forearm");
		this.rightShin = this.f_102813_.m_171324_("shin");
		this.leftShin = this.f_102814_.m_171324_("shin");
        leftEye = f_102808_.m_171324_("eye_left");
        rightEye = f_102808_.m_171324_("eye_right");
	}

	/**
	 * Every bone except the two eyes is built with an empty CubeListBuilder, so these bones serve
	 * only as pivots and transforms for the suit meshes drawn in surface.
	 */
	public static LayerDefinition createBodyLayer() {
		var mesh = new MeshDefinition();
		var root = mesh.m_171576_();
		var head = root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		// side is -1 for the right parts and 1 for the left, and it mirrors each x offset. The eye
		// pose multiplies side into its last argument, so the two eyes take opposite values there.
		for (int side : new int[]{-1, 1}) {
			String part = side < 0 ? "right" : "left";
			head.m_171599_("eye_" + part, CubeListBuilder.m_171558_()
					.m_171514_(64, 32).m_171481_(-0.94F, -0.18F, -0.07F, 1.88F, 0.36F, 0.13F),
					PartPose.m_171423_(side * 2.04F, -4.0F, -4.23F, 0.0F, 0.0F, side * -0.12F));
			// The forearm and shin children sit under their arm and leg. Their transforms
			// therefore compose with the parent's, which limb relies on when it draws the lower
			// mesh inside the upper bone.
			var arm = root.m_171599_(part + "_arm", CubeListBuilder.m_171558_(), PartPose.m_171419_(side * 5, 2.0F, 0.0F));
			arm.m_171599_("forearm", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 4.0F, 0.0F));
			var leg = root.m_171599_(part + "_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(side * 1.9F, 12.0F, 0.0F));
			leg.m_171599_("shin", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
		}
		return LayerDefinition.m_171565_(mesh, 128, 128);
	}

	/**
	 * Called before rendering with the frame's ageInTicks. The same partial-tick expression, built
	 * from ageInTicks and entity.f_19797_ with bounds 0 and 1, feeds every sampler, and the
	 * partialTick local further down repeats it.
	 */
	@Override
	public void m_6973_(AbstractClientPlayer entity, float limbSwing, float limbSwingAmount,
			float ageInTicks, float netHeadYaw, float headPitch) {
		this.evolution = SuitEvolutionVisuals.progress(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		this.ultimateAbsorb = HellbreakerVisuals.absorbed(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		String suit = CosmeticVisuals.selected(entity, "suit").model();
		this.futureSuit = "future".equals(suit);
		this.subclassForm = CosmeticVisuals.morphing(entity);
		this.shadowSuit = "shadow".equals(suit);
		this.ninjaSuit = "ninja".equals(suit);
		this.knightSuit = "knight".equals(suit);
		this.enclosed = EnclosureGeometry.sealed(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		this.bodyConcealed = concealsBody(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		this.battleAbsorb = BattleVisuals.absorbed(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		this.formation = ClientBondState.formation(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		// Morphing replaces the bond formation with the morph progress and clears bodyConcealed,
		// so the concealsBody result has no effect during a morph.
		if (subclassForm) {
			formation = CosmeticVisuals.morphProgress(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
			bodyConcealed = false;
		}
		this.cloakMode = ClientBondState.modeWeight(entity, 1, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		// Gathering the arsenal scales cloak weight down. For example, a mode weight of 0.8 with a
		// gather of 0.5 leaves cloakMode at 0.4.
		cloakMode *= 1.0F - ArsenalVisuals.gather(entity, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
		this.chainsMode = ClientBondState.modeWeight(entity, 2, Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
        // This runs before the superclass poses, so every part starts from the state m_233569_
        // leaves rather than from the previous frame's overrides.
        for (var part : rigParts) part.m_233569_();
		super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Torso angles exactly as the superclass left them. attachUpperBody compares against these
        // and rotates by the difference, so only torso motion added by this class moves the
        // shoulders and head.
        var basePitch = f_102810_.f_104203_;
        var baseYaw = f_102810_.f_104204_;
        var baseRoll = f_102810_.f_104205_;
        // JOML's rotationZYX takes the z angle first, so roll, yaw and pitch are passed in that
        // order.
        torsoBase.rotationZYX(baseRoll, baseYaw, basePitch);
		// The forearm bends by a base of -0.12 plus 23% of the upper arm swing in either
		// direction. An upper pitch of ±0.6 gives -0.12 - 0.138 = -0.258.
		this.rightForearm.f_104203_ = -0.12F - Math.abs(f_102811_.f_104203_) * 0.23F;
		this.leftForearm.f_104203_ = -0.12F - Math.abs(f_102812_.f_104203_) * 0.23F;
		// The shin bends only when the thigh pitch is negative. A thigh pitch of -0.4 gives 0.035
		// + 0.2 = 0.235, while any positive thigh pitch leaves 0.035.
		this.rightShin.f_104203_ = 0.035F + Math.max(0.0F, -f_102813_.f_104203_) * 0.5F;
		this.leftShin.f_104203_ = 0.035F + Math.max(0.0F, -f_102814_.f_104203_) * 0.5F;
		// Idle sway scaled by 0.014 is added to a fixed outward roll of 0.055. The roll is applied
		// with opposite signs on the two arms so the pose stays mirrored.
		float breath = Mth.m_14031_(ageInTicks * 0.085F) * 0.014F;
		f_102811_.f_104205_ -= 0.055F + breath;
		f_102812_.f_104205_ += 0.055F + breath;

		var action = ClientSuitState.action(entity);
		float actionTime = ClientSuitState.elapsed(entity,
				Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
        // The cloak and chain idle shaping applies only when no suit action runs. During an
        // action, the action pose takes its place.
        if (action == SuitActions.Action.NONE) {
            f_102811_.f_104203_ = Mth.m_14179_(cloakMode, f_102811_.f_104203_, 0.05F);
            f_102812_.f_104203_ = Mth.m_14179_(cloakMode, f_102812_.f_104203_, 0.05F);
            rightForearm.f_104203_ = Mth.m_14179_(cloakMode, rightForearm.f_104203_, -0.18F);
            leftForearm.f_104203_ = Mth.m_14179_(cloakMode, leftForearm.f_104203_, -0.18F);
            f_102811_.f_104205_ = Mth.m_14179_(cloakMode, f_102811_.f_104205_, 0.16F);
            f_102812_.f_104205_ = Mth.m_14179_(cloakMode, f_102812_.f_104205_, -0.16F);
            f_102811_.f_104205_ -= chainsMode * 0.09F;
            f_102812_.f_104205_ += chainsMode * 0.09F;
        }
		// At most one action pose runs. Each one receives elapsed ticks and builds its own ease
		// envelopes, so it fades in and out without outside state.
		if (action == SuitActions.Action.PUNCH) posePunch(actionTime);
		else if (action == SuitActions.Action.HEAVY_PUNCH) poseHeavyPunch(actionTime);
		else if (action == SuitActions.Action.CHAIN) poseChain(actionTime);
		else if (action == SuitActions.Action.CLOAK) poseCloak(actionTime, ageInTicks);

		// This stage needs entity.m_21255_() and a nonzero cloakMode. Its weight is cloakMode
		// times ease(m_21256_()/10), so it reaches full strength after 10 of those units at full
		// cloak.
		if (entity.m_21255_() && cloakMode > 0.0F) {
			float flight = cloakMode * ease(entity.m_21256_() / 10.0F);
			f_102811_.f_104203_ = Mth.m_14179_(flight, f_102811_.f_104203_, -0.15F);
			f_102812_.f_104203_ = Mth.m_14179_(flight, f_102812_.f_104203_, -0.15F);
			f_102811_.f_104205_ = Mth.m_14179_(flight, f_102811_.f_104205_, 0.24F);
			f_102812_.f_104205_ = Mth.m_14179_(flight, f_102812_.f_104205_, -0.24F);
			rightForearm.f_104203_ = Mth.m_14179_(flight, rightForearm.f_104203_, -0.2F);
			leftForearm.f_104203_ = Mth.m_14179_(flight, leftForearm.f_104203_, -0.2F);
			f_102813_.f_104203_ = Mth.m_14179_(flight, f_102813_.f_104203_, 0.06F);
			f_102814_.f_104203_ = Mth.m_14179_(flight, f_102814_.f_104203_, 0.06F);
			rightShin.f_104203_ = Mth.m_14179_(flight, rightShin.f_104203_, 0.12F);
			leftShin.f_104203_ = Mth.m_14179_(flight, leftShin.f_104203_, 0.12F);
		}

		// At exactly 1, or at any negative value, the formation stance is skipped entirely.
		if (formation >= 0.0F && formation < 1.0F) poseFormation();
		float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
		poseArsenal(entity, partialTick);
		poseNecroplasm(entity, partialTick);
		// The brace offsets are scaled by m_14031_ of battleAbsorb times π and are only added
		// while BattleMode.changing holds.
		if (BattleMode.changing(entity)) {
			float brace = Mth.m_14031_(battleAbsorb * 3.1415927F);
			f_102811_.f_104205_ -= 0.42F * brace;
			f_102812_.f_104205_ += 0.42F * brace;
			rightForearm.f_104203_ -= 0.85F * brace;
			leftForearm.f_104203_ -= 0.85F * brace;
			f_102810_.f_104203_ -= 0.08F * brace;
		}
		// Math.sin(evolution·π) is 0 at both ends and 1 at evolution 0.5. At that midpoint the
		// right forearm lifts by 0.3 and the arm rolls by 0.09. This applies only to the default
		// style, with no action and the body visible.
		if (evolution > 0.0F && evolution < 1.0F && action == SuitActions.Action.NONE && !ninjaSuit && !knightSuit
				&& !shadowSuit && !futureSuit && !bodyConcealed) {
			float flare = (float) Math.sin(evolution * Math.PI);
			rightForearm.f_104203_ -= 0.3F * flare;
			f_102811_.f_104205_ -= 0.09F * flare;
		}
		// The armor weight opens both arms outward symmetrically, by up to 0.12 each.
		float armorMode = BattleVisuals.armor(entity, partialTick);
		f_102811_.f_104205_ -= 0.12F * armorMode;
		f_102812_.f_104205_ += 0.12F * armorMode;
		AbilityMotion.pull(entity, this, partialTick);

		// The remaining cooldown is turned into an age, age = 22 - pierce. gather rises over ages
		// 0 to 5 and falls over 6 to 10. strike rises over 6 to 10 and fades once pierce drops
		// below 10. At pierce 14, age is 8, so gather = 1·(1 - 0.5) = 0.5 and strike = 0.5·1 =
		// 0.5.
		float pierce = ClientCombatState.cooldown(entity, "PierceTicks", partialTick);
		if (pierce > 0.0F) {
			float age = 22.0F - pierce;
			float gather = ease(age / 5.0F) * (1.0F - ease((age - 6.0F) / 4.0F));
			float strike = ease((age - 6.0F) / 4.0F) * ease(pierce / 10.0F);
			f_102810_.f_104203_ += -0.09F * gather + 0.08F * strike;
			f_102811_.f_104205_ -= 0.24F * gather;
			f_102812_.f_104205_ += 0.24F * gather;
			f_102811_.f_104203_ -= 0.35F * strike;
			f_102812_.f_104203_ -= 0.35F * strike;
			rightForearm.f_104203_ -= 0.25F * gather;
			leftForearm.f_104203_ -= 0.25F * gather;
		}

		// The brace rises during the first 5 ticks after the value starts at 30 and falls during
		// the last 5. It is skipped once CapeAxe.consumed holds.
		float parry = ClientCombatState.cooldown(entity, "ParryVisual", partialTick);
		if (parry > 0.0F && !CapeAxe.consumed(entity)) {
			float brace = ease((30.0F - parry) / 5.0F) * ease(parry / 5.0F);
			f_102811_.f_104203_ = Mth.m_14179_(brace, f_102811_.f_104203_, -0.35F);
			f_102812_.f_104203_ = Mth.m_14179_(brace, f_102812_.f_104203_, -0.35F);
			rightForearm.f_104203_ = Mth.m_14179_(brace, rightForearm.f_104203_, -0.5F);
			leftForearm.f_104203_ = Mth.m_14179_(brace, leftForearm.f_104203_, -0.5F);
			f_102811_.f_104205_ -= 0.1F * brace;
			f_102812_.f_104205_ += 0.1F * brace;
		}
		// furyHardware is set here, during posing, and later chooses the battle body mesh in
		// m_7695_. motor enters the two arms with opposite signs, so they pump alternately.
		float fury = FuryVisuals.weight(entity, partialTick);
		furyHardware = fury > 0.0F;
		if (fury > 0.0F) {
			float motor = Mth.m_14031_(ageInTicks * 0.72F) * 0.024F;
			f_102810_.f_104203_ += 0.06F * fury;
			f_102811_.f_104203_ = Mth.m_14179_(fury, f_102811_.f_104203_, 0.22F + motor);
			f_102812_.f_104203_ = Mth.m_14179_(fury, f_102812_.f_104203_, 0.22F - motor);
			f_102811_.f_104204_ = Mth.m_14179_(fury, f_102811_.f_104204_, -0.16F);
			f_102812_.f_104204_ = Mth.m_14179_(fury, f_102812_.f_104204_, 0.16F);
			f_102811_.f_104205_ = Mth.m_14179_(fury, f_102811_.f_104205_, 0.28F);
			f_102812_.f_104205_ = Mth.m_14179_(fury, f_102812_.f_104205_, -0.28F);
			rightForearm.f_104203_ = Mth.m_14179_(fury, rightForearm.f_104203_, -0.76F + motor);
			leftForearm.f_104203_ = Mth.m_14179_(fury, leftForearm.f_104203_, -0.76F - motor);
			f_102813_.f_104205_ -= 0.045F * fury;
			f_102814_.f_104205_ += 0.045F * fury;
		}
		float flurry = FlurryVisuals.weight(entity, partialTick);
		if (flurry > 0.0F) {
			// The parity of FlurrySequence flips the torso yaw. An even count adds +0.06·flurry
			// and an odd count adds -0.06·flurry, so consecutive flurries lean opposite ways.
			float direction = (Bonding.data(entity).m_128451_("FlurrySequence") & 1) == 0 ? 1.0F : -1.0F;
			f_102811_.f_104203_ = Mth.m_14179_(flurry, f_102811_.f_104203_, -0.30F);
			f_102812_.f_104203_ = Mth.m_14179_(flurry, f_102812_.f_104203_, -0.30F);
			rightForearm.f_104203_ = Mth.m_14179_(flurry, rightForearm.f_104203_, -0.75F);
			leftForearm.f_104203_ = Mth.m_14179_(flurry, leftForearm.f_104203_, -0.75F);
			f_102811_.f_104205_ -= 0.16F * flurry;
			f_102812_.f_104205_ += 0.16F * flurry;
			f_102810_.f_104204_ += direction * 0.06F * flurry;
		}
		// Sign conventions follow the two direction values. A positive forward value pitches the
		// torso by -0.30·dodge and the head by +0.10·dodge, and the leg offsets shift by
		// -0.30·forward·dodge.
		float dodge = ClientCombatState.dodgeWeight(entity, partialTick);
		if (dodge > 0.0F) {
			float sideways = ClientCombatState.directionX(entity, partialTick);
			float forward = ClientCombatState.directionZ(entity, partialTick);
			f_102810_.f_104203_ -= forward * 0.30F * dodge;
			f_102810_.f_104205_ -= sideways * 0.24F * dodge;
			f_102808_.f_104203_ += forward * 0.10F * dodge;
			f_102811_.f_104203_ = Mth.m_14179_(dodge, f_102811_.f_104203_, -0.85F);
			f_102812_.f_104203_ = Mth.m_14179_(dodge, f_102812_.f_104203_, -0.85F);
			rightForearm.f_104203_ = Mth.m_14179_(dodge, rightForearm.f_104203_, -0.85F);
			leftForearm.f_104203_ = Mth.m_14179_(dodge, leftForearm.f_104203_, -0.85F);
			f_102813_.f_104203_ += (-0.50F - forward * 0.30F) * dodge;
			f_102814_.f_104203_ += (0.40F - forward * 0.30F) * dodge;
			rightShin.f_104203_ += 0.70F * dodge;
			leftShin.f_104203_ += 0.50F * dodge;
			f_102813_.f_104205_ -= sideways * 0.28F * dodge;
			f_102814_.f_104205_ -= sideways * 0.28F * dodge;
		}
		AbilityMotion.incinerate(entity, this, partialTick);
		AbilityMotion.hellbreaker(entity, this, partialTick);
		// Head yaw is the difference from the Hellbreaker body yaw, bounded to ±65 degrees, then
		// multiplied by 0.017453292 (π/180) to become radians.
		if (Hellbreaker.active(entity)) {
			float yaw = HellbreakerVisuals.bodyYaw(entity, Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_), partialTick);
			f_102808_.f_104204_ = Mth.m_14036_(Mth.m_14177_(Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - yaw),
					-65.0F, 65.0F) * 0.017453292F;
		}
        // An exact float comparison is enough here. Angles no stage touched keep identical values,
        // while any stage that changed the torso triggers re-attachment.
        if (f_102810_.f_104203_ != basePitch || f_102810_.f_104204_ != baseYaw
                || f_102810_.f_104205_ != baseRoll) attachUpperBody();
		// The axe and katana solvers run after re-attachment, so anything they read from the arms
		// reflects the moved shoulders. Both are skipped during Hellbreaker or interrogation.
		if (!Hellbreaker.active(entity) && !Interrogated.active(entity) && CapeAxe.isAxe(entity.m_21205_()))
			AxePose.solveGrip(entity, this, partialTick);
		if (!Hellbreaker.active(entity) && !Interrogated.active(entity) && KatanaPose.held(entity))
			KatanaPose.solve(entity, this, partialTick);
		NoHandsVisuals.pose(entity, this, partialTick);
		// Done last, so f_102809_ picks up f_102808_ after every stage, including the Hellbreaker
		// yaw and the re-attachment.
		this.f_102809_.m_104315_(this.f_102808_);
	}

    /**
     * The torso is treated as hinged at a pelvis point. torsoDelta is the extra rotation this
     * class added on top of the superclass torso. The torso, head and both upper arms have their
     * positions swung around the pelvis by that delta, and only the arms also have their
     * orientation rotated, so the head keeps the angles the stages gave it.
     */
    private void attachUpperBody() {
        // The pelvis is the offset (0, 12, 0), rotated by the base torso rotation and added to the
        // torso position.
        torsoBase.transform(pelvis.set(0.0F, 12.0F, 0.0F));
        pelvis.add(f_102810_.f_104200_, f_102810_.f_104201_, f_102810_.f_104202_);
        // For a unit rotation the conjugate is its inverse, so torsoDelta times torsoBase equals
        // the current torso rotation. jointRotation only serves as scratch here.
        torsoDelta.rotationZYX(f_102810_.f_104205_, f_102810_.f_104204_, f_102810_.f_104203_)
                .mul(jointRotation.set(torsoBase).conjugate());
        // The torso's own position also swings around the pelvis, so a bend pivots at the hips
        // rather than at the torso origin.
        moveAttachment(f_102810_);
        moveAttachment(f_102808_);
        moveAttachment(f_102811_);
        moveAttachment(f_102812_);
        // Only the arms get their orientation rotated. Moving their position alone would detach
        // the shoulder joint from the direction the torso now faces.
        rotateAttachment(f_102811_);
        rotateAttachment(f_102812_);
    }

    /**
     * Rotates the part's position about the pelvis by torsoDelta. A part exactly at the pelvis
     * stays where it is.
     */
    private void moveAttachment(ModelPart part) {
        attachment.set(part.f_104200_, part.f_104201_, part.f_104202_).sub(pelvis);
        torsoDelta.transform(attachment).add(pelvis);
        part.m_104227_(attachment.x, attachment.y, attachment.z);
    }

    /**
     * Places torsoDelta before the part's own ZYX rotation, then writes the combined orientation
     * back as Euler angles.
     */
    private void rotateAttachment(ModelPart part) {
        jointRotation.rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_)
                .premul(torsoDelta);
        // getEulerAnglesZYX fills x, y and z, and they are passed on in that order, matching the
        // pitch, yaw and roll layout used when the rotation was built.
        jointRotation.getEulerAnglesZYX(jointAngles);
        part.m_171327_(jointAngles.x, jointAngles.y, jointAngles.z);
    }

	/**
	 * Smoothstep: 3v² - 2v³ gives 0 at 0, 0.5 at 0.5 and 1 at 1, with flat ends. Every envelope
	 * here is written as a time window relying on inputs outside 0..1 ending at those values.
	 */
	private static float ease(float value) {
		value = Mth.m_14036_(value, 0.0F, 1.0F);
		return value * value * (3.0F - 2.0F * value);
	}

	/**
	 * stance rises over formation 0.01 to 0.09 and falls over 0.24 to 0.38. guard rises over 0.20
	 * to 0.36 and falls over 0.77 to 0.95. At formation 0.3 both are active: stance = 1·(1 -
	 * 0.394) ≈ 0.61 and guard ≈ 0.68, and guard is applied second.
	 */
	private void poseFormation() {
		float stance = ease((formation - 0.01F) / 0.08F) * (1.0F - ease((formation - 0.24F) / 0.14F));
		float guard = ease((formation - 0.20F) / 0.16F) * (1.0F - ease((formation - 0.77F) / 0.18F));
		f_102811_.f_104203_ = Mth.m_14179_(stance, f_102811_.f_104203_, -1.10F);
		f_102811_.f_104204_ = Mth.m_14179_(stance, f_102811_.f_104204_, -0.38F);
		rightForearm.f_104203_ = Mth.m_14179_(stance, rightForearm.f_104203_, -1.10F);
		f_102808_.f_104203_ += 0.22F * stance;
		f_102808_.f_104204_ -= 0.12F * stance;
		f_102811_.f_104203_ = Mth.m_14179_(guard, f_102811_.f_104203_, -0.22F);
		f_102812_.f_104203_ = Mth.m_14179_(guard, f_102812_.f_104203_, -0.22F);
		f_102811_.f_104205_ = Mth.m_14179_(guard, f_102811_.f_104205_, 0.40F);
		f_102812_.f_104205_ = Mth.m_14179_(guard, f_102812_.f_104205_, -0.40F);
		rightForearm.f_104203_ = Mth.m_14179_(guard, rightForearm.f_104203_, -0.45F);
		leftForearm.f_104203_ = Mth.m_14179_(guard, leftForearm.f_104203_, -0.45F);
		f_102810_.f_104203_ -= 0.06F * guard;
		f_102808_.f_104203_ += 0.06F * guard;
	}

	/**
	 * windup covers ticks 0 to 2, strike 2 to 3, and recovery 5 to 10. The envelope is windup
	 * times recover. At elapsed 1 the envelope is 0.5 and strike is 0, so torso yaw gains
	 * -0.28·0.5 = -0.14.
	 */
	private void posePunch(float elapsed) {
		float windup = ease(elapsed / 2.0F);
		float strike = ease((elapsed - 2.0F) / 1.0F);
		float recover = 1.0F - ease((elapsed - 5.0F) / 5.0F);
		float envelope = windup * recover;
		f_102810_.f_104204_ += Mth.m_14179_(strike, -0.28F, 0.36F) * envelope;
		f_102810_.f_104203_ += 0.08F * strike * envelope;
		f_102811_.f_104203_ = Mth.m_14179_(envelope, f_102811_.f_104203_, Mth.m_14179_(strike, -0.65F, -1.52F));
		f_102811_.f_104204_ = Mth.m_14179_(envelope, f_102811_.f_104204_, Mth.m_14179_(strike, -0.43F, -0.05F));
		f_102811_.f_104205_ = Mth.m_14179_(envelope, f_102811_.f_104205_, -0.11F);
		rightForearm.f_104203_ = Mth.m_14179_(envelope, rightForearm.f_104203_, Mth.m_14179_(strike, -1.53F, -0.08F));
		f_102812_.f_104203_ = Mth.m_14179_(envelope * 0.8F, f_102812_.f_104203_, -0.65F);
		leftForearm.f_104203_ = Mth.m_14179_(envelope, leftForearm.f_104203_, -1.05F);
		f_102813_.f_104203_ -= 0.10F * envelope;
		f_102814_.f_104203_ += 0.10F * envelope;
	}

	/**
	 * load builds over 20 ticks, and the wind-up targets scale with it, so the pose deepens while
	 * charging. The strike covers ticks 20 to 22 and recovery 24 to 32, while fitting fades the
	 * whole pose in over 4 ticks. At elapsed 10, load is 0.5, fitting is 1 and strike is 0, so
	 * torso yaw gains -0.21.
	 */
	private void poseHeavyPunch(float elapsed) {
		float load = ease(elapsed / 20.0F);
		float strike = ease((elapsed - 20.0F) / 2.0F);
		float recover = 1.0F - ease((elapsed - 24.0F) / 8.0F);
		float fitting = ease(elapsed / 4.0F) * recover;
		f_102810_.f_104204_ += Mth.m_14179_(strike, -0.42F * load, 0.40F) * fitting;
		f_102810_.f_104203_ += Mth.m_14179_(strike, -0.06F * load, 0.13F) * fitting;
		f_102811_.f_104203_ = Mth.m_14179_(fitting, f_102811_.f_104203_, Mth.m_14179_(strike, 0.55F * load, -1.55F));
		f_102811_.f_104204_ = Mth.m_14179_(fitting, f_102811_.f_104204_, Mth.m_14179_(strike, -0.25F * load, -0.05F));
		f_102811_.f_104205_ = Mth.m_14179_(fitting, f_102811_.f_104205_, -0.18F);
		rightForearm.f_104203_ = Mth.m_14179_(fitting, rightForearm.f_104203_, Mth.m_14179_(strike, -1.45F * load, -0.05F));
		f_102812_.f_104203_ = Mth.m_14179_(fitting, f_102812_.f_104203_, -0.62F);
		leftForearm.f_104203_ = Mth.m_14179_(fitting, leftForearm.f_104203_, -1.05F);
		f_102813_.f_104203_ -= 0.12F * fitting;
		f_102814_.f_104203_ += 0.12F * fitting;
	}

	/**
	 * Fades in over ticks 0 to 4 and out over 20 to 30. The throw swings over ticks 5 to 9. The
	 * left arm is weighted by only 0.7 and 0.8, so it follows the throw only partly.
	 */
	private void poseChain(float elapsed) {
		float envelope = ease(elapsed / 4.0F) * (1.0F - ease((elapsed - 20.0F) / 10.0F));
		float throwPose = ease((elapsed - 5.0F) / 4.0F);
		f_102810_.f_104204_ += Mth.m_14179_(throwPose, -0.20F, 0.18F) * envelope;
		f_102811_.f_104203_ = Mth.m_14179_(envelope, f_102811_.f_104203_,
				Mth.m_14179_(throwPose, -1.95F, -1.40F));
		f_102811_.f_104204_ = Mth.m_14179_(envelope, f_102811_.f_104204_, -0.08F);
		f_102811_.f_104205_ = Mth.m_14179_(envelope, f_102811_.f_104205_, -0.08F);
		rightForearm.f_104203_ = Mth.m_14179_(envelope, rightForearm.f_104203_,
				Mth.m_14179_(throwPose, -1.05F, -0.12F));
		f_102812_.f_104203_ = Mth.m_14179_(envelope * 0.7F, f_102812_.f_104203_, -0.50F);
		leftForearm.f_104203_ = Mth.m_14179_(envelope * 0.8F, leftForearm.f_104203_, -0.75F);
	}

	/**
	 * Fades in over ticks 0 to 6 and out over 19 to 28, raising both arms forward and turning them
	 * inward toward each other.
	 */
	private void poseCloak(float elapsed, float ageInTicks) {
		float envelope = ease(elapsed / 6.0F) * (1.0F - ease((elapsed - 19.0F) / 9.0F));
		f_102810_.f_104203_ += 0.12F * envelope;
		f_102811_.f_104203_ = Mth.m_14179_(envelope, f_102811_.f_104203_, -0.95F);
		f_102812_.f_104203_ = Mth.m_14179_(envelope, f_102812_.f_104203_, -0.95F);
		f_102811_.f_104204_ = Mth.m_14179_(envelope, f_102811_.f_104204_, -0.42F);
		f_102812_.f_104204_ = Mth.m_14179_(envelope, f_102812_.f_104204_, 0.42F);
		rightForearm.f_104203_ = Mth.m_14179_(envelope, rightForearm.f_104203_, -1.0F);
		leftForearm.f_104203_ = Mth.m_14179_(envelope, leftForearm.f_104203_, -1.0F);
	}

	private void poseArsenal(AbstractClientPlayer entity, float partialTick) {
		CompoundTag data = Bonding.data(entity);
		// The age key is StreetAge during a street fight, otherwise HeavyMorphAge when HeavyFist
		// is set, otherwise HeavyAge. The pose fades in over 4 ticks and out over ticks 12 to 24.
		if (HeavyHitter.damaging(entity) || StreetFight.damaging(entity)) {
			float age = ArsenalVisuals.age(entity,
					StreetFight.active(entity) ? "StreetAge" : data.m_128471_("HeavyFist") ? "HeavyMorphAge" : "HeavyAge",
					partialTick);
			float envelope = ease(age / 4.0F) * (1.0F - ease((age - 12.0F) / 12.0F));
			f_102811_.f_104203_ = Mth.m_14179_(envelope, f_102811_.f_104203_, -0.65F);
			f_102812_.f_104203_ = Mth.m_14179_(envelope, f_102812_.f_104203_, -0.65F);
			rightForearm.f_104203_ = Mth.m_14179_(envelope, rightForearm.f_104203_, -1.10F);
			leftForearm.f_104203_ = Mth.m_14179_(envelope, leftForearm.f_104203_, -1.10F);
			f_102811_.f_104205_ -= 0.12F * envelope;
			f_102812_.f_104205_ += 0.12F * envelope;
			f_102808_.f_104203_ += 0.13F * envelope;
			// This extra push comes from f_102608_ and is added only when HeavyFist is set.
			float heavyStrike = f_102608_ > 0.0F ? Mth.m_14031_(f_102608_ * 3.1415927F) : 0.0F;
			if (data.m_128471_("HeavyFist")) {
				f_102810_.f_104203_ += heavyStrike * 0.09F;
				rightForearm.f_104203_ -= heavyStrike * 0.12F;
			}
		}
		if (!Interrogated.active(entity) && CapeAxe.isAxe(entity.m_21205_())) AxePose.apply(entity, this, partialTick);
		// Interrogation takes priority. Next, tight grip ramps in over 6 ticks from GripAge plus
		// the time since. Otherwise the GripRetract cooldown fades out over 8 ticks.
		float restrain = Interrogated.active(entity) ? interrogationWeight(entity, partialTick)
				: TightGrip.active(entity) ? ease((data.m_128451_("GripAge") + ClientCombatState.since(entity, partialTick))
				/ 6.0F)
				: ease(ClientCombatState.cooldown(entity, "GripRetract", partialTick) / 8.0F);
		// The right arm's targets add a share of the head's pitch (0.55) and yaw (0.65), so the
		// gripping arm follows where the head points.
		if (restrain > 0.0F) {
			f_102811_.f_104203_ = Mth.m_14179_(restrain, f_102811_.f_104203_, -1.4F + f_102808_.f_104203_ * 0.55F);
			f_102811_.f_104204_ = Mth.m_14179_(restrain, f_102811_.f_104204_, -0.12F + f_102808_.f_104204_ * 0.65F);
			rightForearm.f_104203_ = Mth.m_14179_(restrain, rightForearm.f_104203_, -0.20F);
			f_102812_.f_104203_ = Mth.m_14179_(restrain, f_102812_.f_104203_, -0.40F);
			leftForearm.f_104203_ = Mth.m_14179_(restrain, leftForearm.f_104203_, -1.20F);
			f_102810_.f_104203_ -= 0.06F * restrain;
		}
		// interrogationShake returns 0 unless interrogated, so these additions have no effect
		// otherwise.
		float shake = interrogationShake(entity, partialTick);
		f_102811_.f_104203_ += shake * 0.16F;
		rightForearm.f_104203_ += shake * 0.12F;
		f_102810_.f_104203_ += shake * 0.02F;
		// This stage overwrites the arm and leg angles outright rather than blending them. descend
		// becomes 1 when entity.m_20184_().f_82480_ is below -0.10, which zeroes the thigh and
		// shin angles and adds 0.10 more torso pitch.
		if (Warhead.active(entity)) {
			float descend = entity.m_20184_().f_82480_ < -0.10D ? 1.0F : 0.0F;
			f_102810_.f_104203_ += 0.12F + 0.10F * descend;
			f_102811_.f_104203_ = 0.25F; f_102812_.f_104203_ = 0.25F;
			f_102811_.f_104205_ = 0.12F; f_102812_.f_104205_ = -0.12F;
			rightForearm.f_104203_ = -0.65F; leftForearm.f_104203_ = -0.65F;
			f_102813_.f_104203_ = -0.25F * (1.0F - descend); f_102814_.f_104203_ = -0.42F * (1.0F - descend);
			rightShin.f_104203_ = 0.45F * (1.0F - descend); leftShin.f_104203_ = 0.65F * (1.0F - descend);
		}
		// The jump pose fades as the JumpPose cooldown runs down from 12. Arm angles are assigned
		// as multiples of jump, while legs and torso get added offsets.
		float jump = ease(ClientCombatState.cooldown(entity, "JumpPose", partialTick) / 12.0F);
		if (jump > 0.0F) {
			f_102810_.f_104203_ += 0.22F * jump;
			f_102811_.f_104203_ = -0.90F * jump; f_102812_.f_104203_ = -0.90F * jump;
			rightForearm.f_104203_ = -0.80F * jump; leftForearm.f_104203_ = -0.80F * jump;
			f_102813_.f_104203_ -= 0.85F * jump; f_102814_.f_104203_ -= 0.55F * jump;
			rightShin.f_104203_ += 1.30F * jump; leftShin.f_104203_ += 1.10F * jump;
		}
	}

	/**
	 * Ticks since the InterrogateAt stamp, including the partial tick, bounded to 0..60. Returns 0
	 * when not interrogated.
	 */
	public static float interrogationAge(Player entity, float partialTick) {
		if (!Interrogated.active(entity)) return 0.0F;
		return Mth.m_14036_(entity.m_9236_().m_46467_()
				- Bonding.data(entity).m_128454_("InterrogateAt") + partialTick, 0.0F, 60.0F);
	}

	/**
	 * Rises over ages 4 to 12 and falls over 52 to 60. At age 8 it is ease(0.5) = 0.5.
	 */
	public static float interrogationWeight(Player entity, float partialTick) {
		if (!Interrogated.active(entity)) return 0.0F;
		float age = interrogationAge(entity, partialTick);
		return ease((age - 4.0F) / 8.0F) * (1.0F - ease((age - 52.0F) / 8.0F));
	}

	/**
	 * Shake happens only for ages 32 to 52, scaled by the current interrogation weight. Its
	 * argument starts at 0 at age 32 and advances 1.6 per tick.
	 */
	public static float interrogationShake(Player entity, float partialTick) {
		if (!Interrogated.active(entity)) return 0.0F;
		float age = interrogationAge(entity, partialTick);
		return age >= 32.0F && age < 52.0F
				? Mth.m_14031_((age - 32.0F) * 1.6F) * interrogationWeight(entity, partialTick) : 0.0F;
	}

	/**
	 * The body counts as concealed only when fully cloaked and settled. That requires the cloak
	 * weight after gather to be at least 0.92, formation at least 0.98, and none of the listed
	 * states or timers to be active. For example, a mode weight of 0.95 with a gather of 0.05
	 * gives 0.9025, which is below 0.92, so the body stays visible.
	 */
	public static boolean concealsBody(AbstractClientPlayer entity, float partialTick) {
		if (NoHandsCanHold.active(entity) || Hellbreaker.active(entity) || CosmeticVisuals.shadow(entity)
				|| FightingSpirit.active(entity) || Warhead.active(entity)) return false;
		float cloak = ClientBondState.modeWeight(entity, 1, partialTick)
				* (1.0F - ArsenalVisuals.gather(entity, partialTick));
		if (cloak < 0.92F || ClientBondState.formation(entity, partialTick) < 0.98F || BattleMode.changing(entity)
				|| entity.m_21255_() || entity.m_6117_() || entity.f_20911_
				|| ClientSuitState.action(entity) != SuitActions.Action.NONE
				|| AbilityCharge.active(entity) || SuitAbilities.healing(entity)
				|| Interrogated.active(entity) || TightGrip.active(entity)
				|| Ambush.active(entity) || ClientCombatState.dodgeWeight(entity, partialTick) > 0.0F
				|| PullAnimation.weight(entity, partialTick) > 0.0F) return false;
		// Any one of these combat timers still running keeps the body visible.
		for (var key : new String[]{"GripRetract", "GripThrowPose", "JumpPose", "BlastPose", "ShockCharge", "ShockRelease"})
			if (ClientCombatState.cooldown(entity, key, partialTick) > 0.0F) return false;
		return true;
	}

	private void poseNecroplasm(AbstractClientPlayer entity, float partialTick) {
		String charge = AbilityCharge.id(entity);
		float fill = AbilityCharge.fraction(entity, partialTick);
		// The hell jump crouch pitches the torso more as the charge fills. At fill 0.5 it adds
		// 0.18 + 0.06 = 0.24.
		if (charge.endsWith("hell_jump")) {
			f_102810_.f_104203_ += 0.18F + 0.12F * fill;
			f_102813_.f_104203_ -= 0.24F; f_102814_.f_104203_ -= 0.24F;
			rightShin.f_104203_ += 0.40F; leftShin.f_104203_ += 0.40F;
			f_102811_.f_104203_ = 0.35F; f_102812_.f_104203_ = 0.35F;
			rightForearm.f_104203_ = -0.90F; leftForearm.f_104203_ = -0.90F;
		}
		AbilityMotion.necro(entity, this, partialTick);
		AbilityMotion.shock(entity, this, partialTick);
		// age = 12 - throwPose. reach grows over ages 2 to 5, and release fades the pose over ages
		// 6 to 12. At full reach the right forearm target is -1.20 + 1.13 = -0.07, and the upper
		// arm follows the head by half its pitch.
		float throwPose = ClientCombatState.cooldown(entity, "GripThrowPose", partialTick);
		if (throwPose > 0.0F) {
			float age = 12.0F - throwPose;
			float reach = ease((age - 2.0F) / 3.0F); float release = 1.0F - ease((age - 6.0F) / 6.0F);
			f_102811_.f_104203_ = Mth.m_14179_(release, f_102811_.f_104203_,
					-1.10F - 0.50F * reach + f_102808_.f_104203_ * 0.50F);
			rightForearm.f_104203_ = Mth.m_14179_(release, rightForearm.f_104203_, -1.20F + 1.13F * reach);
			f_102811_.f_104204_ = Mth.m_14179_(release, f_102811_.f_104204_, -0.08F + f_102808_.f_104204_ * 0.60F);
			f_102810_.f_104204_ += 0.26F * release; f_102810_.f_104203_ += 0.12F * release * reach;
		}
	}

	/**
	 * Walks the same upper-arm and forearm chain as m_6002_ but ends at a different offset:
	 * ±0.0625 on x, mirrored per side, and 0.3625 on y.
	 */
	public void translateToPalm(HumanoidArm side, PoseStack pose) {
		var upper = side == HumanoidArm.RIGHT ? f_102811_ : f_102812_;
		var forearm = side == HumanoidArm.RIGHT ? rightForearm : leftForearm;
		upper.m_104299_(pose);
		forearm.m_104299_(pose);
		pose.m_252880_(side == HumanoidArm.RIGHT ? -0.0625F : 0.0625F, 0.3625F, 0.0F);
	}

	/**
	 * Composes the upper arm, then the forearm, so a held item follows the elbow bend, and
	 * finishes with a 0.25 offset on y.
	 */
	@Override
	public void m_6002_(HumanoidArm side, PoseStack pose) {
		var upper = side == HumanoidArm.RIGHT ? f_102811_ : f_102812_;
		var forearm = side == HumanoidArm.RIGHT ? rightForearm : leftForearm;
		upper.m_104299_(pose);
		forearm.m_104299_(pose);
		pose.m_252880_(0.0F, -0.25F, 0.0F);
	}

	/**
	 * Style precedence is future, then shadow, then knight, then ninja, then the default meshes.
	 * This order is repeated for every bone here and in renderFirstPersonArm.
	 */
	@Override
	public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
			float red, float green, float blue, float alpha) {
		// An enclosed suit draws no geometry at all, not even the head.
		if (enclosed) return;
		part(f_102808_, futureSuit ? FutureSuitGeometry.HEAD : shadowSuit ? ShadowSuitGeometry.HEAD
				: knightSuit ? KnightSuitGeometry.HEAD : ninjaSuit ? NinjaSuitGeometry.HEAD
				: SuitGeometry.HEAD, pose, out, light, overlay, red, green, blue, alpha);
		// A concealed body still shows its head, which is drawn above.
		if (bodyConcealed) return;
		// The default body uses its battle mesh when battleAbsorb is above 0.02 or fury is active.
		// The future style switches only on fury.
		part(f_102810_, futureSuit ? furyHardware ? FutureSuitGeometry.BATTLE_BODY : FutureSuitGeometry.BODY
				: shadowSuit ? ShadowSuitGeometry.BODY : knightSuit ? KnightSuitGeometry.BODY
				: ninjaSuit ? NinjaSuitGeometry.BODY : battleAbsorb > 0.02F || furyHardware
				? SuitGeometry.BATTLE_BODY : SuitGeometry.BODY,
				pose, out, light, overlay, red, green, blue, alpha);
		limb(f_102811_, rightForearm, futureSuit ? FutureSuitGeometry.RIGHT_UPPER_ARM
				: shadowSuit ? ShadowSuitGeometry.RIGHT_UPPER_ARM : knightSuit ? KnightSuitGeometry.RIGHT_UPPER_ARM
				: ninjaSuit ? NinjaSuitGeometry.RIGHT_UPPER_ARM : SuitGeometry.RIGHT_UPPER_ARM,
				futureSuit ? FutureSuitGeometry.RIGHT_FOREARM : shadowSuit ? ShadowSuitGeometry.RIGHT_FOREARM
				: knightSuit ? KnightSuitGeometry.RIGHT_FOREARM : ninjaSuit ? NinjaSuitGeometry.RIGHT_FOREARM
				: SuitGeometry.RIGHT_FOREARM,
				pose, out, light, overlay, red, green, blue, alpha);
		limb(f_102812_, leftForearm, futureSuit ? FutureSuitGeometry.LEFT_UPPER_ARM
				: shadowSuit ? ShadowSuitGeometry.LEFT_UPPER_ARM : knightSuit ? KnightSuitGeometry.LEFT_UPPER_ARM
				: ninjaSuit ? NinjaSuitGeometry.LEFT_UPPER_ARM : SuitGeometry.LEFT_UPPER_ARM,
				futureSuit ? FutureSuitGeometry.LEFT_FOREARM : shadowSuit ? ShadowSuitGeometry.LEFT_FOREARM
				: knightSuit ? KnightSuitGeometry.LEFT_FOREARM : ninjaSuit ? NinjaSuitGeometry.LEFT_FOREARM
				: SuitGeometry.LEFT_FOREARM,
				pose, out, light, overlay, red, green, blue, alpha);
		// The default style shares SuitGeometry.THIGH between both legs, while the other styles
		// have separate left and right thighs.
		limb(f_102813_, rightShin, futureSuit ? FutureSuitGeometry.RIGHT_THIGH : shadowSuit ? ShadowSuitGeometry.RIGHT_THIGH
				: knightSuit ? KnightSuitGeometry.RIGHT_THIGH : ninjaSuit ? NinjaSuitGeometry.RIGHT_THIGH
				: SuitGeometry.THIGH, futureSuit ? FutureSuitGeometry.RIGHT_SHIN : shadowSuit ? ShadowSuitGeometry.RIGHT_SHIN
				: knightSuit ? KnightSuitGeometry.RIGHT_SHIN : ninjaSuit ? NinjaSuitGeometry.RIGHT_SHIN
				: SuitGeometry.RIGHT_SHIN, pose, out, light, overlay, red, green, blue, alpha);
		limb(f_102814_, leftShin, futureSuit ? FutureSuitGeometry.LEFT_THIGH : shadowSuit ? ShadowSuitGeometry.LEFT_THIGH
				: knightSuit ? KnightSuitGeometry.LEFT_THIGH : ninjaSuit ? NinjaSuitGeometry.LEFT_THIGH
				: SuitGeometry.THIGH, futureSuit ? FutureSuitGeometry.LEFT_SHIN : shadowSuit ? ShadowSuitGeometry.LEFT_SHIN
				: knightSuit ? KnightSuitGeometry.LEFT_SHIN : ninjaSuit ? NinjaSuitGeometry.LEFT_SHIN : SuitGeometry.LEFT_SHIN,
				pose, out, light, overlay, red, green, blue, alpha);
	}

	/**
	 * Draws the shell of another style, the one named by model, with the current pose. Only the
	 * style flags, formation, concealment and fits are swapped, so cloakMode, subclassForm and
	 * evolution still apply. With head true, only the eyes are drawn, at light 0xF000F0.
	 */
	public void previousShell(PoseStack pose, VertexConsumer out, int light, int overlay,
			String model, boolean head, float fit) {
		boolean oldNinja = ninjaSuit;
		boolean oldKnight = knightSuit;
		boolean oldShadow = shadowSuit;
		boolean oldFuture = futureSuit;
		boolean oldConcealed = bodyConcealed;
		float oldFormation = formation;
		float oldFit = outgoingFit;
		float oldArmorFit = outgoingArmorFit;
		try {
			// The classic shell is narrowed only while an alternate style is current, and the
			// amount depends on the current formation passed through SuitFormation.smooth.
			outgoingArmorFit = model.equals("classic") && (oldNinja || oldKnight || oldShadow || oldFuture)
					? 1.0F - 0.68F * SuitFormation.smooth((oldFormation - 0.18F) / 0.72F) : 1.0F;
			ninjaSuit = model.equals("ninja"); knightSuit = model.equals("knight");
			shadowSuit = model.equals("shadow"); futureSuit = model.equals("future");
			// formation is forced to 1 so the swapped shell draws fully formed, and bodyConcealed
			// is cleared so its body is not skipped.
			formation = 1.0F; outgoingFit = fit; bodyConcealed = false;
			if (head) renderEyes(pose, out, 0xF000F0);
			else m_7695_(pose, out, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
		} finally {
			ninjaSuit = oldNinja; knightSuit = oldKnight; shadowSuit = oldShadow; futureSuit = oldFuture;
			formation = oldFormation; outgoingFit = oldFit; outgoingArmorFit = oldArmorFit;
			bodyConcealed = oldConcealed;
		}
	}

	/**
	 * The mesh is skipped when bone.f_104207_ is false. Pushing and popping around the bone
	 * transform keeps it from reaching the caller's pose.
	 */
	private void part(ModelPart bone, SuitMesh mesh, PoseStack pose, VertexConsumer out,
			int light, int overlay, float red, float green, float blue, float alpha) {
		if (!bone.f_104207_) return;
		pose.m_85836_();
		bone.m_104299_(pose);
		surface(mesh, pose, out, light, overlay, red, green, blue, alpha);
		pose.m_85849_();
	}

	/**
	 * The lower mesh is drawn inside the upper bone's transform, so the forearm or shin follows
	 * its parent. A hidden upper bone also hides the lower one.
	 */
	private void limb(ModelPart upper, ModelPart lower, SuitMesh upperMesh, SuitMesh lowerMesh, PoseStack pose, VertexConsumer out,
			int light, int overlay, float red, float green, float blue, float alpha) {
		if (!upper.f_104207_) return;
		pose.m_85836_();
		upper.m_104299_(pose);
		surface(upperMesh, pose, out, light, overlay, red, green, blue, alpha);
		part(lower, lowerMesh, pose, out, light, overlay, red, green, blue, alpha);
		pose.m_85849_();
	}

	/**
	 * Same save, swap and restore pattern as previousShell, but only for one first-person arm.
	 * bodyConcealed is left alone because this path never checks it.
	 */
	public void previousArm(PoseStack pose, VertexConsumer out, int light, HumanoidArm side, String model, float fit) {
		boolean oldNinja = ninjaSuit, oldKnight = knightSuit, oldShadow = shadowSuit, oldFuture = futureSuit;
		float oldFormation = formation, oldFit = outgoingFit, oldArmorFit = outgoingArmorFit;
		try {
			outgoingArmorFit = model.equals("classic") && (oldNinja || oldKnight || oldShadow || oldFuture)
					? 1.0F - 0.68F * SuitFormation.smooth((oldFormation - 0.18F) / 0.72F) : 1.0F;
			ninjaSuit = model.equals("ninja"); knightSuit = model.equals("knight");
			shadowSuit = model.equals("shadow"); futureSuit = model.equals("future");
			formation = 1.0F; outgoingFit = fit;
			renderFirstPersonArm(pose, out, light, side);
		} finally {
			ninjaSuit = oldNinja; knightSuit = oldKnight; shadowSuit = oldShadow; futureSuit = oldFuture; formation = oldFormation;
			outgoingFit = oldFit; outgoingArmorFit = oldArmorFit;
		}
	}

	/**
	 * Uses a fixed overlay and white colour, so the caller controls only light and side.
	 */
	public void renderFirstPersonArm(PoseStack pose, VertexConsumer out, int light, HumanoidArm side) {
		boolean right = side == HumanoidArm.RIGHT;
		limb(right ? f_102811_ : f_102812_, right ? rightForearm : leftForearm,
				futureSuit ? (right ? FutureSuitGeometry.RIGHT_UPPER_ARM : FutureSuitGeometry.LEFT_UPPER_ARM)
						: shadowSuit ? (right ? ShadowSuitGeometry.RIGHT_UPPER_ARM : ShadowSuitGeometry.LEFT_UPPER_ARM)
						: knightSuit ? (right ? KnightSuitGeometry.RIGHT_UPPER_ARM : KnightSuitGeometry.LEFT_UPPER_ARM)
						: ninjaSuit ? (right ? NinjaSuitGeometry.RIGHT_UPPER_ARM : NinjaSuitGeometry.LEFT_UPPER_ARM)
						: right ? SuitGeometry.RIGHT_UPPER_ARM : SuitGeometry.LEFT_UPPER_ARM,
				futureSuit ? (right ? FutureSuitGeometry.RIGHT_FOREARM : FutureSuitGeometry.LEFT_FOREARM)
						: shadowSuit ? (right ? ShadowSuitGeometry.RIGHT_FOREARM : ShadowSuitGeometry.LEFT_FOREARM)
						: knightSuit ? (right ? KnightSuitGeometry.RIGHT_FOREARM : KnightSuitGeometry.LEFT_FOREARM)
						: ninjaSuit ? (right ? NinjaSuitGeometry.RIGHT_FOREARM : NinjaSuitGeometry.LEFT_FOREARM)
						: right ? SuitGeometry.RIGHT_FOREARM : SuitGeometry.LEFT_FOREARM,
				pose, out, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
	}

    public void renderEyes(PoseStack pose, VertexConsumer out, int light) {
        renderEyes(pose, out, light, 1.0F);
    }

    /**
     * strength scales the brightness of all three colour channels while alpha stays 1.
     */
    public void renderEyes(PoseStack pose, VertexConsumer out, int light, float strength) {
		// Below 0.955 no eyes show. ignition then ramps with SuitFormation.smooth over formation
		// 0.95 to 0.99.
		if (formation < 0.955F) return;
		pose.m_85836_();
		f_102808_.m_104299_(pose);
		pose.m_85841_(outgoingFit, 1.0F, outgoingFit);
		var ignition = SuitFormation.smooth((formation - 0.95F) / 0.04F) * strength;
		// Alternate styles draw their own eye mesh. The default style instead renders the two eye
		// cubes built in createBodyLayer.
		if (futureSuit || shadowSuit || ninjaSuit || knightSuit)
			(futureSuit ? FutureSuitGeometry.EYES : shadowSuit ? ShadowSuitGeometry.EYES
					: knightSuit ? KnightSuitGeometry.EYES : NinjaSuitGeometry.EYES)
			.render(pose, out, light, OverlayTexture.f_118083_, ignition, ignition, ignition, 1.0F);
		else {
            leftEye.m_104306_(pose, out, light, OverlayTexture.f_118083_, ignition, ignition, ignition, 1);
            rightEye.m_104306_(pose, out, light, OverlayTexture.f_118083_, ignition, ignition, ignition, 1);
        }
        pose.m_85849_();
	}

	/**
	 * Draws translucent glow quads on top of the eyes. The future style uses one eye mesh at a
	 * fixed tint and alpha 0.24, while the other styles get hand-built rings.
	 */
	public void renderEyeGlow(PoseStack pose, VertexConsumer out) {
		if (formation < 0.955F) return;
		pose.m_85836_();
		f_102808_.m_104299_(pose);
		if (futureSuit) {
			FutureSuitGeometry.EYES.render(pose, out, 0xF000F0, OverlayTexture.f_118083_,
					0.75F, 1.0F, 0.65F, 0.24F);
			pose.m_85849_();
			return;
		}
		// The ninja and knight styles each get a four-point outline per side, with x mirrored by
		// side. The stack is pushed forward by -4.77 or -4.44 sixteenths so the glow sits on the
		// visor.
		if (ninjaSuit || knightSuit) {
			var ignition = SuitFormation.smooth((formation - 0.95F) / 0.04F);
			pose.m_252880_(0.0F, 0.0F, (knightSuit ? -4.77F : -4.44F) / 16.0F);
			for (int side : new int[]{-1, 1}) {
				var outer = knightSuit ? new float[][]{
						{side * 0.93F, -4.43F}, {side * 3.54F, -4.98F},
						{side * 3.16F, -3.85F}, {side * 1.25F, -3.73F}}
						: new float[][]{{side * 0.98F, -4.31F}, {side * 3.39F, -4.81F},
								{side * 3.03F, -3.81F}, {side * 1.25F, -3.65F}};
				var inner = knightSuit ? new float[][]{
						{side * 1.19F, -4.18F}, {side * 3.27F, -4.73F},
						{side * 2.92F, -4.15F}, {side * 1.50F, -3.99F}}
						: new float[][]{{side * 1.23F, -4.06F}, {side * 3.12F, -4.56F},
								{side * 2.79F, -4.10F}, {side * 1.52F, -3.91F}};
				// Each edge builds a quad from an outer pair at alpha 0 to the matching inner pair
				// at 0.22 times ignition, so the glow fades toward the outline.
				for (int edge = 0; edge < 4; edge++) {
					int next = (edge + 1) % 4;
					glowVertex(pose, out, outer[edge], 0.0F);
					glowVertex(pose, out, outer[next], 0.0F);
					glowVertex(pose, out, inner[next], 0.22F * ignition);
					glowVertex(pose, out, inner[edge], 0.22F * ignition);
				}
			}
			pose.m_85849_();
			return;
		}
		// Each default eye gets a ring anchored on its own cube, moved 0.006 toward negative z,
		// with inner alpha 0.16 times ignition.
		for (var eye : new ModelPart[]{leftEye, rightEye}) {
			pose.m_85836_(); eye.m_104299_(pose);
			pose.m_85837_(0.0D, 0.0D, -0.006D);
			float[][] outer = {{-1.5F, -0.6F}, {1.5F, -0.6F}, {1.5F, 0.6F}, {-1.5F, 0.6F}};
			float[][] inner = {{-1.0F, -0.19F}, {1.0F, -0.19F}, {1.0F, 0.19F}, {-1.0F, 0.19F}};
			for (int edge = 0; edge < 4; edge++) {
				int next = (edge + 1) % 4;
				glowVertex(pose, out, outer[edge], 0.0F);
				glowVertex(pose, out, outer[next], 0.0F);
				var ignition = SuitFormation.smooth((formation - 0.95F) / 0.04F);
				glowVertex(pose, out, inner[next], 0.16F * ignition);
				glowVertex(pose, out, inner[edge], 0.16F * ignition);
			}
			pose.m_85849_();
		}
		pose.m_85849_();
	}

	/**
	 * Only position and alpha vary between glow vertices. xy arrives in sixteenths and is divided
	 * by 16, and z sits at -0.004375, which is -0.07/16. The light value 15728880 equals the
	 * 0xF000F0 used elsewhere.
	 */
	private static void glowVertex(PoseStack pose, VertexConsumer out, float[] xy, float alpha) {
		out.m_252986_(pose.m_85850_().m_252922_(), xy[0] / 16.0F, xy[1] / 16.0F, -0.004375F)
				.m_85950_(0.25F, 1.0F, 0.38F, alpha).m_7421_(0.99609375F, 0.99609375F)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(), 0.0F, 0.0F, -1.0F)
				.m_5752_();
	}

	private void surface(SuitMesh mesh, PoseStack pose, VertexConsumer out,
			int light, int overlay, float red, float green, float blue, float alpha) {
		// Cloak darkens the colour to 1 - 0.995·cloakMode, so full cloak leaves 0.5% of it. The
		// shadow style and morphing skip this darkening.
		float shadow = shadowSuit || subclassForm ? 1.0F : 1.0F - cloakMode * 0.995F;
		red *= shadow; green *= shadow; blue *= shadow;
		pose.m_85836_();
		// Scaling only x and z keeps mesh height unchanged while fit narrows or widens the shell.
		pose.m_85841_(outgoingFit, 1.0F, outgoingFit);
		SuitFormation.render(mesh, formation, pose, out, light, overlay, red, green, blue, alpha);
		// Evolution armour attaches only to the default right forearm and left shin. growth is the
		// smaller of evolution and that mesh's coverage, reduced by ultimateAbsorb. With evolution
		// 0.6, coverage 0.4 and absorb 0.5, growth is 0.2.
		if (evolution > 0.0F && (mesh == SuitGeometry.RIGHT_FOREARM || mesh == SuitGeometry.LEFT_SHIN)) {
			var armour = mesh == SuitGeometry.RIGHT_FOREARM
					? SuitEvolutionGeometry.RIGHT_GAUNTLET : SuitEvolutionGeometry.LEFT_GREAVE;
			float growth = Math.min(evolution, SuitFormation.coverage(mesh, formation))
					* (1.0F - ultimateAbsorb);
			pose.m_85836_();
			// Translating to centre, scaling, then translating back makes the armour fit scale
			// about x = -0.0625 on the forearm and x = 0 on the shin, rather than about the bone
			// origin.
			float centre = mesh == SuitGeometry.RIGHT_FOREARM ? -0.0625F : 0.0F;
			pose.m_252880_(centre, 0.0F, 0.0F); pose.m_85841_(outgoingArmorFit, 1.0F, outgoingArmorFit);
			pose.m_252880_(-centre, 0.0F, 0.0F);
			armour.renderGrowing(pose, out, light, overlay, growth, mesh == SuitGeometry.LEFT_SHIN,
					1.0F, red, green, blue, alpha);
			pose.m_85849_();
		}
		pose.m_85849_();
	}
}
