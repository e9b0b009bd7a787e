/*
 * Draws the client-side look of a player while NoHandsCanHold is active: a collapsed body pose,
 * arrows lodged in wounds that close one after another, eyes that light up during recovery, and a
 * forced third-person camera. Timing comes from NoHandsCanHold.age measured against DURATION and
 * RECOVERY. recovery() and eyes() turn that age into factors from 0 to 1, which pose, wounds, the
 * eye renderer and camera all read. The client tick saves the camera type once and forces third
 * person, and restore() puts the saved type back. The three meshes are built once when the class
 * loads.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.FutureSuitGeometry;
import com.ralriren.client.model.KnightSuitGeometry;
import com.ralriren.client.model.NinjaSuitGeometry;
import com.ralriren.client.model.ShadowSuitGeometry;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.NoHandsCanHold;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class NoHandsVisuals {
    /**
     * Built once when the class loads and reused by every wounds() call, so nothing is allocated
     * per frame.
     */
    private static final SuitMesh ARROW = arrow();
    private static final SuitMesh HOLE = hole();
    private static final SuitMesh RIM = rim();
    private static final RenderType SOLID = RenderType.m_110458_(SpawnSuitRenderer.TEXTURE);
    /**
     * Same texture as SOLID. It is used only for the glow passes, which pass a fixed light value
     * instead of the world light.
     */
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    private static final RenderType SHADOW_EYE_MASK = RenderType.m_110473_(
            new ResourceLocation("ralriren", "textures/entity/no_hands_shadow_eye_mask.png"));
    private static final RenderType FUTURE_EYE_MASK = RenderType.m_110473_(
            new ResourceLocation("ralriren", "textures/entity/no_hands_future_eye_mask.png"));

    /**
     * Shared by tick(), restore() and logout(). A non-null previousCamera means a camera type has
     * been saved and still has to be restored; level and owner record whose view it was.
     */
    private static ClientLevel cameraLevel;
    private static UUID cameraOwner;
    private static CameraType previousCamera;

    /**
     * Each row is one wound: x, y, z offset in model pixels (divided by 16 when used), then two
     * angles that tilt its arrow. The row index also picks the body part the wound is attached to
     * and the 600-unit slot of age in which it closes.
     */
    private static final float[][] WOUNDS = {
            {-2.05F, 3.00F, -2.24F, 0.14F, -0.12F},
            {2.05F, 6.40F, -2.22F, -0.19F, 0.22F},
            {-0.65F, 9.70F, -2.15F, 0.08F, 0.26F},
            {-1.00F, 2.20F, -2.12F, -0.12F, -0.20F},
            {0.00F, 3.10F, -2.07F, 0.15F, -0.13F},
            {0.00F, 3.00F, -2.22F, -0.08F, 0.24F}
    };

    private NoHandsVisuals() {}

    private static float ease(float x) { return ClientCombatState.ease(x); }
    public static float recovery(Player player, float partial) {
        // Returns 1 when inactive. Otherwise it returns 0 until age reaches DURATION, then rises
        // linearly over RECOVERY and is held between 0 and 1 by the bounds passed here.
        return NoHandsCanHold.active(player) ? Mth.m_14036_((NoHandsCanHold.age(player, partial) - NoHandsCanHold.DURATION) / NoHandsCanHold.RECOVERY, 0F, 1F) : 1F;
    }
    /** Eye brightness, fading in once recovery begins. */
    public static float eyes(Player player, float partial) {
        // The input is 0 when age equals DURATION and 1 twelve units later, so the eyes brighten
        // over a much shorter span than recovery() covers.
        return NoHandsCanHold.active(player) ? ease((NoHandsCanHold.age(player, partial) - NoHandsCanHold.DURATION) / 12F) : 1F;
    }
    /** Stored body yaw while active, otherwise the fallback. */
    public static float yaw(Player player, float fallback) {
        // Reads the yaw saved in the player's bonding data so the collapsed body keeps one facing,
        // whatever the player turns to.
        return NoHandsCanHold.active(player) ? Bonding.data(player).m_128457_("NoHandsYaw") : fallback;
    }

    /** Collapses the model, then raises it back to standing as recovery progresses. */
    public static void pose(AbstractClientPlayer player, SpawnSuitModel m, float partial) {
        if (!NoHandsCanHold.active(player)) return;
        // Collapse input runs from 0 to 1 over the first 16 units of age.
        float collapse = ease(NoHandsCanHold.age(player, partial) / 16F);
        float r = recovery(player, partial);
        // Recovery is split in halves: sit is driven by r from 0 to 0.5 and stand by r from 0.5 to
        // 1, so the body first sits up and only then stands.
        float sit = ease(r * 2F), stand = ease((r - 0.5F) * 2F);
        // Angles of -1.5707964 are a quarter turn. With collapse 1 and sit 0 the torso lies flat,
        // and it returns to 0 as sit completes.
        float torso = -1.5707964F * collapse * (1F - sit);
        float upper = -1.5707964F * collapse * (1F - stand);
        // Each sine term is zero at both ends of its input, so the knee only bends partway through
        // the collapse and partway through standing up.
        float knee = Mth.m_14031_(collapse * 3.1415927F) * 0.75F + Mth.m_14031_(stand * 3.1415927F) * 1.45F;
        // Places the hip height so the feet stay on the ground, using 6-unit thigh and shin
        // lengths. Upright (upper 0, knee 0, stand 1) gives 24 - 6 - 6 = 12.
        float pelvis = 24F - 6F * Mth.m_14089_(upper) - 6F * Mth.m_14089_(upper + knee) - 4F * collapse * (1F - stand);
        // Neck sits 12 units along the torso from the pelvis. With torso at -π/2, neckY equals
        // pelvis and neckZ is 12, so the body lies forward.
        float neckY = pelvis - 12F * Mth.m_14089_(torso), neckZ = -12F * Mth.m_14031_(torso);
        // These flags are cleared so the collapse pose is drawn without the model's enclosed or
        // concealed variants.
        m.enclosed = false; m.bodyConcealed = false; m.f_102817_ = false;
        // The cloak effect is scaled by a factor whose input goes from 0 at r 0.8 to 1 at r 1, so
        // it only returns near the end of recovery.
        m.cloakMode *= ease((r - 0.8F) / 0.2F);
        joint(m.f_102810_, 0, neckY, neckZ, torso, 0, 0);
        joint(m.f_102808_, 0, neckY, neckZ, torso * (1F - 0.12F * sit), 0, 0);
        // Arms go from hanging with the collapsed body toward a slight 0.12 pitch as the player
        // sits, then reach zero as standing completes.
        float armX = Mth.m_14179_(sit, -1.5707964F * collapse, 0.12F) * (1F - stand);
        // Shoulders are 10 units along the torso from the pelvis, two short of the neck.
        float shoulderY = pelvis - 10F * Mth.m_14089_(torso), shoulderZ = -10F * Mth.m_14031_(torso);
        // The left and right rolls are mirrored, so the arms splay outward symmetrically
        // mid-collapse.
        joint(m.f_102811_, -5, shoulderY, shoulderZ, armX, 0, (0.22F * Mth.m_14031_(collapse * 3.1415927F) - 0.055F * collapse) * (1F - stand));
        joint(m.f_102812_, 5, shoulderY, shoulderZ, armX, 0, (-0.22F * Mth.m_14031_(collapse * 3.1415927F) + 0.055F * collapse) * (1F - stand));
        joint(m.rightForearm, 0, 4, 0, -0.18F * sit * (1F - stand), 0, 0);
        joint(m.leftForearm, 0, 4, 0, -0.18F * sit * (1F - stand), 0, 0);
        // The hip parts take the same upper pitch that the pelvis height was computed from; the
        // shins then add the knee bend from 6 units down.
        joint(m.f_102813_, -1.9F, pelvis, 0, upper, 0, -0.025F * (1F - stand));
        joint(m.f_102814_, 1.9F, pelvis, 0, upper, 0, 0.025F * (1F - stand));
        joint(m.rightShin, 0, 6, 0, knee, 0, 0);
        joint(m.leftShin, 0, 6, 0, knee, 0, 0);
    }

    private static void joint(ModelPart p, float x, float y, float z, float pitch, float yaw, float roll) {
        // Sets the part's position and then its rotation, replacing any pose the model held
        // before.
        p.m_104227_(x, y, z); p.m_171327_(pitch, yaw, roll);
    }

    /** Arrow with a bevelled shaft, a four-sided tip and fletching in two planes. */
    private static SuitMesh arrow() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0, 0, -3.0F, 0.17F, 0.17F, 6.0F, 0.025F, 0x624D36);
        b.cone(0, 0, -0.15F, 0, 0, 1F, 0.32F, 4, 0xA6ACA4);
        // The side loop adds four vanes, two in each of the two planes through the shaft, each at
        // a different shade.
        for (int side : new int[]{-1, 1}) {
            b.quad(new Vector3f(0, 0, -5.8F), new Vector3f(side * 0.75F, 0, -5.0F), new Vector3f(side * 0.66F, 0, -3.85F), new Vector3f(0, 0, -4.5F), 0xB5B8AA);
            b.quad(new Vector3f(0, 0, -5.8F), new Vector3f(0, side * 0.75F, -5.0F), new Vector3f(0, side * 0.66F, -3.85F), new Vector3f(0, 0, -4.5F), 0x8B9186);
        }
        return b.build();
    }

    private static SuitMesh hole() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // Twelve triangles around a centre point make a flat dark disc of radius 0.68, drawn just
        // in front of the surface.
        for (int i = 0; i < 12; i++) {
            float a = i * 6.2831855F / 12F, c = (i + 1) * 6.2831855F / 12F;
            b.triangle(new Vector3f(0, 0, -0.035F), new Vector3f(Mth.m_14089_(a) * 0.68F, Mth.m_14031_(a) * 0.68F, -0.035F),
                    new Vector3f(Mth.m_14089_(c) * 0.68F, Mth.m_14031_(c) * 0.68F, -0.035F), 0x030807);
        }
        return b.build();
    }

    private static SuitMesh rim() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        for (int i = 0; i < 12; i++) {
            float a = i * 6.2831855F / 12F, c = (i + 1) * 6.2831855F / 12F;
            // Every third outer vertex reaches radius 1 and the rest 0.88, so the ring has four
            // points, at i = 0, 3, 6 and 9. The inner edge is at 0.6, and the z of -0.045 puts the
            // rim in front of the hole at -0.035.
            float aR = i % 3 == 0 ? 1F : 0.88F, cR = (i + 1) % 3 == 0 ? 1F : 0.88F;
            b.quad(new Vector3f(Mth.m_14089_(a) * aR, Mth.m_14031_(a) * aR, -0.045F), new Vector3f(Mth.m_14089_(c) * cR, Mth.m_14031_(c) * cR, -0.045F),
                    new Vector3f(Mth.m_14089_(c) * 0.6F, Mth.m_14031_(c) * 0.6F, -0.045F), new Vector3f(Mth.m_14089_(a) * 0.6F, Mth.m_14031_(a) * 0.6F, -0.045F), 0x263E2C);
        }
        return b.build();
    }

    public static void wounds(PoseStack s, MultiBufferSource buf, AbstractClientPlayer player, SpawnSuitModel m, int light, float partial) {
        if (!NoHandsCanHold.active(player)) return;
        float age = NoHandsCanHold.age(player, partial);
        // Each wound gets 600 units of age. For example, age 1300 gives healed = 2, so wounds 2 to
        // 5 are drawn, and the cap of 6 keeps the loop from indexing past WOUNDS.
        int healed = Math.min(6, (int) Math.floor(age / 600F));
        for (int i = healed; i < 6; i++) {
            float local = age - i * 600F;
            // The input goes from 0 when local is 575 to 1 at 600, so each wound closes in the
            // last 25 units of its slot.
            float close = ease((local - 575F) / 25F);
            // At full close the hole shrinks to 4% of its size rather than vanishing.
            float size = 1F - close * 0.96F;
            float[] w = WOUNDS[i];
            s.m_85836_();
            // Wounds 0 to 2 share one part, while 3, 4 and 5 each go on a different arm or leg
            // part.
            ModelPart bone = i < 3 ? m.f_102810_ : i == 3 ? m.f_102811_ : i == 4 ? m.f_102814_ : m.rightShin;
            // The shin's transform is relative to its parent leg part, so the parent's transform
            // has to be applied first for wound 5 to land on the shin.
            if (i == 5) m.f_102813_.m_104299_(s);
            bone.m_104299_(s);
            s.m_252880_(w[0] / 16F, w[1] / 16F, w[2] / 16F);
            s.m_252781_(Axis.f_252403_.m_252961_(i * 0.87F));
            // The inner push limits the shrink to the hole and rim, and leaves the depth axis
            // unscaled so the layers keep their offsets.
            s.m_85836_(); s.m_85841_(size, size, 1F);
            HOLE.render(s, buf.m_6299_(SOLID), light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            RIM.render(s, buf.m_6299_(SOLID), light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            // The glow rim is drawn only while closing, with alpha equal to close so it fades in
            // as the hole shrinks.
            if (close > 0F) RIM.render(s, buf.m_6299_(ENERGY), 0xF000F0, OverlayTexture.f_118083_, 0.9F, 1F, 0.75F, close);
            // The pose is popped before the arrow's own rotations and scale are applied.
            s.m_85849_();
            s.m_252781_(Axis.f_252529_.m_252961_(w[3]));
            s.m_252781_(Axis.f_252436_.m_252961_(w[4]));
            // The arrow shrinks less sideways (to 15%) than along its length (to 4%) as the wound
            // closes.
            s.m_85841_(1F - close * 0.85F, 1F - close * 0.85F, 1F - close * 0.96F);
            ARROW.render(s, buf.m_6299_(SOLID), light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            s.m_85849_();
        }
    }

    public static void eyes(PoseStack s, MultiBufferSource buf, AbstractClientPlayer player, SpawnSuitModel m, int light, float partial) {
        if (!NoHandsCanHold.active(player)) return;
        float strength = eyes(player, partial);
        // Once strength is above zero, the eyes ignore world light so they glow even in the dark.
        int eyeLight = strength > 0F ? 0xF000F0 : light;
        // Shadow and future suits cover the eyes with a mask that fades out as the eyes light up.
        if ((m.shadowSuit || m.futureSuit) && strength < 1F) {
            s.m_85836_();
            m.f_102808_.m_104299_(s);
            // The small forward nudges (0.004 for the mask, 0.006 for the eyes) keep each layer
            // off the head surface and the eyes in front of the mask.
            s.m_85837_(0, 0, -0.004);
            (m.shadowSuit ? ShadowSuitGeometry.HEAD : FutureSuitGeometry.HEAD)
                    .render(s, buf.m_6299_(m.shadowSuit ? SHADOW_EYE_MASK : FUTURE_EYE_MASK),
                            light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F - strength);
            s.m_85849_();
        }
        s.m_85836_();
        m.f_102808_.m_104299_(s);
        s.m_85837_(0, 0, -0.006);
        VertexConsumer out = buf.m_6299_(RenderType.m_110458_(CosmeticVisuals.texture(player, "suit")));
        // Suit flags are checked in this order, so a model with several flags set uses the first
        // match. With none set, the eyes come from the head's named child parts.
        SuitMesh eyeMesh = m.futureSuit ? FutureSuitGeometry.EYES
                : m.shadowSuit ? ShadowSuitGeometry.EYES
                : m.knightSuit ? KnightSuitGeometry.EYES
                : m.ninjaSuit ? NinjaSuitGeometry.EYES : null;
        if (eyeMesh != null) {
            eyeMesh.render(s, out, eyeLight, OverlayTexture.f_118083_, strength, strength, strength, 1F);
        } else {
            // Assumes the head part has children named eye_left and eye_right.
            for (String side : new String[]{"left", "right"})
                m.f_102808_.m_171324_("eye_" + side).m_104306_(s, out, eyeLight, OverlayTexture.f_118083_, strength, strength, strength, 1F);
        }
        s.m_85849_();
        // Extra glow is added only in the last part of the fade-in, above 0.8.
        if (strength > 0.8F) m.renderEyeGlow(s, buf.m_6299_(ENERGY));
    }

    private static void restore() {
        // The camera type is only written back if one was saved, and then all three saved fields
        // are cleared together.
        if (previousCamera != null) Minecraft.m_91087_().f_91066_.m_92157_(previousCamera);
        previousCamera = null; cameraLevel = null; cameraOwner = null;
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { restore(); }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_(); LocalPlayer player = mc.f_91074_;
        // Drops the saved camera when the player, level or owner no longer match, or the effect
        // has ended, so a camera saved in one session never carries over.
        if (previousCamera != null && (player == null || mc.f_91073_ != cameraLevel
                || !player.m_20148_().equals(cameraOwner) || !NoHandsCanHold.active(player))) {
            restore();
        }
        // Only applies while the local player is also the camera entity.
        if (player != null && NoHandsCanHold.active(player) && mc.m_91288_() == player) {
            // For this player the tick neither saves nor forces a camera.
            if (player.m_5833_()) return;
            // The camera type is saved only on the first active tick; later ticks keep it, so the
            // forced type is never the one that gets saved.
            if (previousCamera == null) {
                previousCamera = mc.f_91066_.m_92176_();
                cameraOwner = player.m_20148_(); cameraLevel = mc.f_91073_;
            }
            // Force third person while active; the previous camera type is restored afterwards.
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
    }

    public record CameraPose(Vec3 position, float yaw, float pitch) {}

    /** Third-person camera for the local player while active, or null otherwise. */
    public static CameraPose camera(Entity entity, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        if (entity != mc.f_91074_ || mc.f_91073_ == null || !(entity instanceof Player player)
                || !NoHandsCanHold.active(player) || mc.m_91288_() != player) return null;
        float c = ease(NoHandsCanHold.age(player, partial) / 16F), r = recovery(player, partial);
        float yaw = player.m_5675_(partial);
        // The view looks down 28 degrees more than the player's pitch, held between 22 and 64; a
        // pitch of 0 gives 28.
        float pitch = Mth.m_14036_(player.m_5686_(partial) + 28F, 22F, 64F);
        // Shift the focus point along the collapsed body's facing.
        double yawRadians = Math.toRadians(yaw(player, player.m_146908_()));
        // Horizontal unit vector for the stored body yaw, falling back to the player's current yaw
        // when nothing is stored.
        Vec3 facing = new Vec3(-Math.sin(yawRadians), 0, Math.cos(yawRadians));
        // Raises the focus above the feet, higher before the collapse and higher again as recovery
        // advances.
        Vec3 seated = player.m_20318_(partial).m_82520_(0, 0.34 + 0.76 * (1F - c) + 0.65 * ease(r), 0);
        // Moves the focus against the facing by up to 0.55, only while collapsed and not yet
        // recovered.
        Vec3 eye = seated.m_82549_(facing.m_82490_(-0.55 * c * (1F - r)));
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        double distance = 3.5;
        // Keep the focus point out of blocks, and pull the camera in where the view is obstructed.
        if (!mc.f_91073_.m_46805_(BlockPos.m_274446_(eye))) {
            eye = seated;
        } else {
            BlockHitResult eyeHit = mc.f_91073_.m_45547_(new ClipContext(
                    seated, eye, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player));
            if (eyeHit.m_6662_() != HitResult.Type.MISS) {
                // Stops 0.18 short of the hit so the focus stays clear of the block face.
                double safeDistance = Math.max(0, seated.m_82554_(eyeHit.m_82450_()) - 0.18);
                eye = seated.m_82549_(eye.m_82546_(seated).m_82541_().m_82490_(safeDistance));
            }
        }
        // The bits of i pick ±0.1 on each axis, giving the 8 corners of a 0.2 cube around the
        // focus. Each corner is traced backward along the view, and the shortest clear distance
        // wins.
        for (int i = 0; i < 8; i++) {
            Vec3 offset = new Vec3((i & 1) == 0 ? -0.1 : 0.1, (i & 2) == 0 ? -0.1 : 0.1, (i & 4) == 0 ? -0.1 : 0.1);
            Vec3 from = eye.m_82549_(offset);
            Vec3 to = from.m_82546_(look.m_82490_(distance));
            // If the end position fails the level's position check, the camera is held within 0.5
            // of the focus.
            if (!mc.f_91073_.m_46805_(BlockPos.m_274446_(to))) {
                distance = Math.min(distance, 0.5); continue;
            }
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                    from, to, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() != HitResult.Type.MISS)
                distance = Math.min(distance, Math.max(0.05, hit.m_82450_().m_82554_(from) - 0.16));
        }
        // Places the camera behind the focus along the view direction at the final distance.
        return new CameraPose(eye.m_82546_(look.m_82490_(distance)), yaw, pitch);
    }
}
