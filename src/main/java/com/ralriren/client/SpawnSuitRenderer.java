/*
 * Draws a bonded player as the suit in third person, as first-person arms and as first-person
 * arsenal hands. The constructor adds two layers. One is a held-item layer that draws nothing
 * under many ability states, and leaves axes and katanas to custom geometry. The other is an
 * overlay layer that draws the enclosure, skin, shell, cloak, weapons, eyes, chain hardware and
 * hand effects in a fixed order, and stops early when the model is enclosed or its body is
 * concealed. The third-person, arm and arsenal paths all return early while shadow walking or
 * while the shadow-step visual cooldown runs. The layers read flags from the one shared model.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.model.BattleEyeFlames;
import com.ralriren.client.model.BattleGeometry;
import com.ralriren.client.model.CapeAxeGeometry;
import com.ralriren.client.model.CloakSurface;
import com.ralriren.client.model.EnclosureGeometry;
import com.ralriren.client.model.FirstPersonAxe;
import com.ralriren.client.model.FormationFilaments;
import com.ralriren.client.model.FormationSkin;
import com.ralriren.client.model.FutureSuitGeometry;
import com.ralriren.client.model.HealingVeins;
import com.ralriren.client.model.KatanaDrawVisuals;
import com.ralriren.client.model.KatanaPose;
import com.ralriren.client.model.KatanaSheath;
import com.ralriren.client.model.KnuckleSpikes;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SubclassShell;
import com.ralriren.client.model.SuitGeometry;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.Fury;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.Interrogated;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.Rooted;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.SuitActions;
import com.ralriren.cosmetic.CosmeticCatalog;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SpawnSuitRenderer extends LivingEntityRenderer<AbstractClientPlayer, SpawnSuitModel> {
    /**
     * One instance of each is made per renderer and reused for every player this renderer draws.
     */
    private final SubclassShell subclassShell = new SubclassShell();
    private final CloakSurface cloak = new CloakSurface();
    public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/entity/spawn_suit.png");

    public SpawnSuitRenderer(EntityRendererProvider.Context context) {
        super(context, new SpawnSuitModel(context.m_174023_(SpawnSuitModel.LAYER)), 0.5F);
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                               float limb, float limbSpeed, float partial, float age, float yaw, float pitch) {
                // The vanilla held item is hidden while any of these hold: no-hands or hellbreaker
                // active, bonding not visible, rooted, katana absorption ticks above zero, body
                // concealed, fury or interrogation.
                if (NoHandsCanHold.active(player) || Hellbreaker.active(player) || !Bonding.visible(player)
                        || Rooted.locked(player) || Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0
                        || f_115290_.bodyConcealed || Fury.active(player) || Interrogated.active(player)) return;
                // Held cape axes and held katanas are skipped here because the overlay layer draws
                // them through CapeAxeGeometry.world and KatanaPose.world.
                if (!(CapeAxe.isAxe(player.m_21205_()) || KatanaPose.held(player)))
                    super.m_6494_(pose, buffers, light, player, limb, limbSpeed, partial, age, yaw, pitch);
            }
        });
        m_115326_(new RenderLayer<>(this) {
            @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                                         AbstractClientPlayer player, float limb, float limbSpeed, float partial,
                                         float age, float yaw, float pitch) {
                // Players who are invisible or hidden by an ability get no overlay at all.
                if (player.m_20145_() || ClientAbilities.hidden(player)) return;
                // The enclosure is drawn before the enclosed check, so an enclosed player still
                // shows it while everything after it is skipped.
                EnclosureGeometry.render(pose, buffers, light, LivingEntityRenderer.m_115338_(player, 0.0F), player, partial);
                if (f_115290_.enclosed) return;
                // Skin and filaments pass a null arm here, while renderArm passes the specific arm
                // it is drawing.
                if (!f_115290_.bodyConcealed) {
                    FormationSkin.render(pose, buffers, player, f_115290_, light, LivingEntityRenderer.m_115338_(player, 0.0F), null);
                    FormationFilaments.render(pose, buffers, f_115290_, light, LivingEntityRenderer.m_115338_(player, 0.0F), null);
                }
                subclassShell.render(pose, buffers, light, LivingEntityRenderer.m_115338_(player, 0.0F), player, f_115290_, limbSpeed, partial, age);
                cloak.render(pose, buffers, light, LivingEntityRenderer.m_115338_(player, 0.0F), player, f_115290_, limbSpeed, partial, age);
                // The axe and katana world geometry share the same no-hands and hellbreaker guard
                // as the item layer, so weapons vanish in those states.
                if (!NoHandsCanHold.active(player) && !Hellbreaker.active(player))
                    CapeAxeGeometry.world(pose, buffers, light, player, f_115290_, partial);
                if (!NoHandsCanHold.active(player) && !Hellbreaker.active(player))
                    KatanaPose.world(pose, buffers, light, player, f_115290_, partial);
                KatanaSheath.render(pose, buffers, light, player, f_115290_.f_102810_, partial);
                KatanaAbsorption.world(pose, buffers, light, player, f_115290_, partial);
                KatanaDrawVisuals.render(pose, buffers, player, f_115290_, partial);
                BattleGeometry.swirl(pose, buffers, light, player, f_115290_, partial);
                if (!f_115290_.bodyConcealed) BattleGeometry.armor(pose, buffers, light, player, f_115290_, partial, null);
                // The cosmetic suit texture is looked up once and reused for the eyes, the eye
                // glow and the future-suit chain hardware.
                ResourceLocation suitTexture = CosmeticVisuals.texture(player, "suit");
                if (NoHandsCanHold.active(player)) NoHandsVisuals.eyes(pose, buffers, player, f_115290_, light, partial);
                else {
                    // The eyes use the full-bright light value 0xF000F0 instead of the world
                    // light.
                    f_115290_.renderEyes(pose, buffers.m_6299_(RenderType.m_110488_(suitTexture)), 0xF000F0);
                    f_115290_.renderEyeGlow(pose, buffers.m_6299_(RenderType.m_234338_(suitTexture)));
                }
                BattleEyeFlames.render(pose, buffers, player, f_115290_, partial);
                // The following draws are nested inside the body part's transform so chain
                // hardware and belt chains follow the body; the matching pop comes after
                // BeltChains.
                pose.m_85836_();
                f_115290_.f_102810_.m_104299_(pose);
                // Heated chains redraw the chain hardware scaled to 1.0035 with a translucent
                // red-orange tint (1.0, 0.2, 0.12, alpha 0.38) at full brightness, so the tint
                // sits just outside the base mesh.
                if (ChainGlow.heated(player) && !f_115290_.furyHardware && !f_115290_.bodyConcealed) {
                    pose.m_85836_();
                    pose.m_85841_(1.0035F, 1.0035F, 1.0035F);
                    (f_115290_.futureSuit ? FutureSuitGeometry.CHAIN_HARDWARE : SuitGeometry.CHAIN_HARDWARE).render(pose,
                            buffers.m_6299_(RenderType.m_234338_(f_115290_.futureSuit ? suitTexture : SpawnSuitRenderer.TEXTURE)),
                            0xF000F0, OverlayTexture.f_118083_,
                            1.0F, 0.2F, 0.12F, 0.38F);
                    pose.m_85849_();
                }
                // Slashing flurry draws the same hardware at 1.003 with a green tint (0.28, 1.0,
                // 0.4, alpha 0.36); if chains are also heated, both draw and the flurry shell sits
                // just inside the heated one.
                if (SlashingFlurry.active(player) && !f_115290_.furyHardware && !f_115290_.bodyConcealed) {
                    pose.m_85836_();
                    pose.m_85841_(1.003F, 1.003F, 1.003F);
                    (f_115290_.futureSuit ? FutureSuitGeometry.CHAIN_HARDWARE : SuitGeometry.CHAIN_HARDWARE).render(pose,
                            buffers.m_6299_(RenderType.m_234338_(f_115290_.futureSuit ? suitTexture : SpawnSuitRenderer.TEXTURE)),
                            0xF000F0, OverlayTexture.f_118083_,
                            0.28F, 1.0F, 0.4F, 0.36F);
                    pose.m_85849_();
                }
                BeltChains.render(pose, buffers, light, player, partial, false, f_115290_.f_102810_);
                pose.m_85849_();
                // The capture calls run after the body scope is popped, so they see the pose from
                // before the body transform.
                ChainPullVisuals.capture(player, pose, f_115290_, partial);
                IncinerateVisuals.capture(player, pose, f_115290_, partial);
                HellbreakerVisuals.hands(pose, buffers, player, f_115290_, partial);
                // A concealed body ends the overlay here, so spikes, wounds, veins, hands, boots
                // and the chain are not drawn.
                if (f_115290_.bodyConcealed) return;
                KnuckleSpikes.render(pose, buffers, player, f_115290_, light, null);
                SuitWounds.render(pose, buffers, player, f_115290_, partial, null);
                NoHandsVisuals.wounds(pose, buffers, player, f_115290_, light, partial);
                HealingVeins.render(pose, buffers, player, f_115290_, partial, null);
                NecroVisuals.renderHands(pose, buffers, player, f_115290_, partial);
                PowerVisuals.boots(pose, buffers, player, f_115290_, partial);
                // During the CHAIN action the chain is drawn from the right palm in its own pose
                // scope.
                if (ClientSuitState.action(player) == SuitActions.Action.CHAIN) {
                    pose.m_85836_();
                    f_115290_.translateToPalm(HumanoidArm.RIGHT, pose);
                    ChainGeometry.render(pose, buffers, light, ClientSuitState.elapsed(player, partial), player);
                    pose.m_85849_();
                }
            }
        });
    }

    /**
     * The name tag shows only for bonded players, and only when the base renderer would also show
     * it.
     */
    @Override protected boolean m_6512_(AbstractClientPlayer entity) { return Bonding.active(entity) && super.m_6512_(entity); }

    @Override public ResourceLocation m_5478_(AbstractClientPlayer entity) { return CosmeticVisuals.texture(entity, "suit"); }

    @Override
    public void m_7392_(AbstractClientPlayer entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (ShadowWalk.active(entity)) return;
        // The suit stays hidden for as long as the shadow-step visual cooldown is above zero.
        if (ShadowWalk.active(entity) || ClientCombatState.cooldown(entity, "ShadowStepVisual", partialTick) > 0) return;
        f_115290_.f_102817_ = entity.m_6047_();
        // An arm gets the ITEM pose when the hand on its side holds something, otherwise EMPTY;
        // for a right-handed player the left arm follows the offhand and the right arm the main
        // hand, and the reverse for a left-handed one.
        f_115290_.f_102815_ = (entity.m_5737_() == HumanoidArm.RIGHT ? entity.m_21206_() : entity.m_21205_()).m_41619_()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        f_115290_.f_102816_ = (entity.m_5737_() == HumanoidArm.RIGHT ? entity.m_21205_() : entity.m_21206_()).m_41619_()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Draws one first-person arm with its suit overlays and a punch lift, and draws the chain when
     * the right arm is used during the CHAIN action.
     */
    public void renderArm(AbstractClientPlayer entity, HumanoidArm arm, float partialTick, PoseStack pose,
                          MultiBufferSource buffers, int light) {
        if (ShadowWalk.active(entity) || ClientCombatState.cooldown(entity, "ShadowStepVisual", partialTick) > 0) return;
        // Third-person state left on the shared model is cleared so the arm is set up from a
        // neutral pose.
        f_115290_.f_102817_ = false; f_115290_.f_102609_ = false; f_115290_.f_102610_ = false; f_115290_.f_102608_ = 0.0F;
        f_115290_.f_102815_ = HumanoidModel.ArmPose.EMPTY; f_115290_.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTick, 0.0F, 0.0F);
        ModelPart part = arm == HumanoidArm.RIGHT ? f_115290_.f_102811_ : f_115290_.f_102812_;
        // Rotations are zeroed and the pivot is fixed at x of -5 for the right arm or 5 for the
        // left, y 2, so walk and swing animation cannot move the first-person arm.
        part.f_104203_ = 0.0F; part.f_104204_ = 0.0F; part.f_104205_ = 0.0F; part.f_104200_ = arm == HumanoidArm.RIGHT ? -5.0F : 5.0F; part.f_104201_ = 2.0F; part.f_104202_ = 0.0F;
        pose.m_85836_();
        SuitActions.Action action = ClientSuitState.action(entity);
        float elapsed = ClientSuitState.elapsed(entity, partialTick);
        // Light punch: windup over ticks 0–2, push over 2–3, recovery over 5–10; heavy: windup
        // 0–20, push 20–22, recovery 24–32. At heavy tick 21 the lift is (0.5·0.34 − 0.08)·1 =
        // 0.09; at tick 30 recover is 1 − smooth(0.75) = 0.15625.
        if (arm == HumanoidArm.RIGHT && SuitActions.fist(action)) {
            boolean heavy = action == SuitActions.Action.HEAVY_PUNCH;
            float windup = smooth(elapsed / (heavy ? 20.0F : 2.0F));
            float follow = smooth((elapsed - (heavy ? 20.0F : 2.0F)) / (heavy ? 2.0F : 1.0F));
            float recover = 1.0F - smooth((elapsed - (heavy ? 24.0F : 5.0F)) / (heavy ? 8.0F : 5.0F));
            pose.m_252880_(0.0F, (follow * 0.34F - windup * 0.08F) * recover, 0.0F);
        }
        FormationSkin.render(pose, buffers, entity, f_115290_, light, OverlayTexture.f_118083_, arm);
        FormationFilaments.render(pose, buffers, f_115290_, light, OverlayTexture.f_118083_, arm);
        // In subclass form, the arm of the suit named by SubclassFromSuit is drawn first at 0.997
        // scale, so the current arm covers it; an unknown entry draws nothing.
        if (f_115290_.subclassForm) {
            CosmeticCatalog.Entry old = CosmeticCatalog.entries(entity).get(Bonding.data(entity).m_128461_("SubclassFromSuit"));
            if (old != null) {
                pose.m_85836_();
                pose.m_85841_(0.997F, 0.997F, 0.997F);
                f_115290_.previousArm(pose, buffers.m_6299_(RenderType.m_110458_(new ResourceLocation(old.texture()))),
                        light, arm, old.model(), SubclassShell.fit(f_115290_.formation, old.model(), CosmeticVisuals.selected(entity, "suit").model()));
                pose.m_85849_();
            }
        }
        f_115290_.renderFirstPersonArm(pose, buffers.m_6299_(RenderType.m_110458_(CosmeticVisuals.texture(entity, "suit"))), light, arm);
        KnuckleSpikes.render(pose, buffers, entity, f_115290_, light, arm);
        BattleGeometry.armor(pose, buffers, light, entity, f_115290_, partialTick, arm);
        SuitWounds.render(pose, buffers, entity, f_115290_, partialTick, arm);
        HealingVeins.render(pose, buffers, entity, f_115290_, partialTick, arm);
        if (arm == HumanoidArm.RIGHT && action == SuitActions.Action.CHAIN) {
            pose.m_85836_();
            f_115290_.translateToPalm(arm, pose);
            pose.m_85837_(0.0, 0.1, -0.08);
            // Point the chain from the palm toward a spot ahead of the camera
            Vector3f chainDirection = new Matrix4f(pose.m_85850_().m_252922_()).invert().transformPosition(new Vector3f(0, 0, -4.2F)).normalize();
            // Local +Y is rotated onto that direction, so geometry built along +Y points at the
            // spot ahead of the camera.
            pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), chainDirection));
            ChainGeometry.render(pose, buffers, light, elapsed, entity);
            pose.m_85849_();
        }
        // This closes the arm-wide scope opened before the punch offset, undoing the punch
        // translation and anything else left on the stack.
        pose.m_85849_();
    }

    /**
     * Only the first-person axe is drawn here, under the same shadow-walk and cooldown guard as
     * the arm.
     */
    public void renderArsenalHands(AbstractClientPlayer entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (ShadowWalk.active(entity) || ClientCombatState.cooldown(entity, "ShadowStepVisual", partialTick) > 0) return;
        FirstPersonAxe.render(entity, partialTick, pose, buffers, light);
    }

    @Override protected void m_7546_(AbstractClientPlayer entity, PoseStack pose, float partialTick) {
        // The two factors multiply: armor 1 with growth 0 gives 1.25, and both at 1 give 1.5625.
        float armor = BattleVisuals.armor(entity, partialTick), body = (1.0F + 0.25F * armor) * (1.0F + 0.25F * HellbreakerVisuals.growth(entity, partialTick));
        pose.m_85841_(body, body, body);
        // The crouch value shifts the body vertically by 2.5/16 of a block per unit; a crouch
        // value of 1 gives 0.15625.
        pose.m_252880_(0.0F, HellbreakerVisuals.crouch(entity, partialTick) * 2.5F / 16.0F, 0.0F);
    }

    @Override protected void m_7523_(AbstractClientPlayer entity, PoseStack pose, float ageInTicks, float yaw, float partialTick) {
        // The body yaw passes through the hellbreaker adjustment, then the no-hands adjustment,
        // before the base rotations use it.
        super.m_7523_(entity, pose, ageInTicks, NoHandsVisuals.yaw(entity, HellbreakerVisuals.bodyYaw(entity, yaw, partialTick)), partialTick);
        if (!entity.m_21255_()) return;
        float flyTicks = entity.m_21256_() + partialTick;
        // The blend grows as the square of the ticks and reaches 1 after 10 ticks; 5 ticks gives
        // 25/100 = 0.25.
        float blend = Mth.m_14036_(flyTicks * flyTicks / 100.0F, 0.0F, 1.0F);
        if (!entity.m_21209_()) pose.m_252781_(Axis.f_252529_.m_252977_(blend * (-90.0F - entity.m_146909_())));
        Vec3 look = entity.m_20252_(partialTick);
        Vec3 velocity = entity.m_272267_(partialTick);
        double denominator = look.m_165925_() * velocity.m_165925_();
        // The roll is skipped when either horizontal length is near zero, because the cosine below
        // divides by their product.
        if (denominator > 1e-08) {
            // The cosine of the horizontal angle between look and velocity is their dot product
            // over the product of their lengths; the cross term's sign picks the roll direction,
            // and clamping keeps acos from returning NaN on rounding.
            double cosine = (velocity.f_82479_ * look.f_82479_ + velocity.f_82481_ * look.f_82481_) / Math.sqrt(denominator);
            double cross = velocity.f_82479_ * look.f_82481_ - velocity.f_82481_ * look.f_82479_;
            pose.m_252781_(Axis.f_252436_.m_252961_((float) (Math.signum(cross) * Math.acos(Mth.m_14008_(cosine, -1.0D, 1.0D)))));
        }
    }

    /**
     * Smoothstep: the input is clamped to [0, 1], then mapped to 3v² − 2v³, so 0.25 gives 0.15625
     * and 0.5 gives 0.5.
     */
    private static float smooth(float value) { value = Mth.m_14036_(value, 0.0F, 1.0F); return value * value * (3.0F - 2.0F * value); }
}
