/*
 * Draws two chains from a player's back, one for each side, as a row of small mesh links laid
 * along a cubic Bezier curve, with an end ornament from CosmeticVisuals at the tip. render first
 * gives the fury and flurry visuals the chance to draw instead. It then works out a visibility
 * weight from the parry animation and the chains mode. For each side it builds four control points
 * that sway over time and trail movement, then blends them toward, in turn, repel or swat targets,
 * the pierce aim and the parry pose, so later effects override earlier ones. toLocal maps world
 * targets into the same model units, which are sixteenths of a block.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.ChainParry;
import com.ralriren.common.Pierce;
import com.ralriren.common.SuitModes;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BeltChains {
    /**
     * Built once when the class loads and drawn once for each link, tinted at render time with the
     * glow colour.
     */
    private static final SuitMesh LINK = link();
    /**
     * PATH holds 33 curve samples at t = 0, 1/32 … 1 in model units, and LENGTH[i] is the arc
     * length from sample 0 to sample i. Both are static and are overwritten for each side, so
     * their contents only hold during one side's pass.
     */
    private static final float[][] PATH = new float[33][3];
    private static final float[] LENGTH = new float[33];
    /**
     * Scratch objects reused for every link. up is the link mesh's long axis, which rotationTo
     * turns onto the curve tangent.
     */
    private static final Vector3f tangent = new Vector3f();
    private static final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Quaternionf rotation = new Quaternionf();

    private BeltChains() {
    }

    private static SuitMesh link() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.link(0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.48F, 0.8F, 0.13F, 0xa5b2b6);
        return b.build();
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float partial, boolean firstPerson) {
        // Without a body part, toLocal skips the final body-relative transform.
        render(pose, buffers, light, player, partial, firstPerson, null);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float partial, boolean firstPerson, ModelPart body) {
        // When either visual draws, the chains are not drawn at all.
        if (FuryVisuals.render(pose, buffers, light, player, partial, firstPerson)) return;
        if (FlurryVisuals.render(pose, buffers, light, player, partial, firstPerson)) return;
        float parryLeft = ClientCombatState.cooldown(player, "ParryVisual", partial);
        // parryAge counts up from 0 as the cooldown counts down.
        float parryAge = ChainParry.ANIMATION - parryLeft;
        // The parry factor rises while (age+1)/7 goes from 0 to 1, which it reaches at age 6. It
        // falls while (age-26)/4 goes from 0 to 1, between ages 26 and 30.
        float parry = parryLeft > 0.0F ? ClientCombatState.ease((parryAge + 1.0F) / 7.0F)
                * (1.0F - ClientCombatState.ease((parryAge - 26.0F) / 4.0F)) : 0.0F;
        // Takes the larger of the two values, so a parry shows the chains even when the chains
        // mode weight is zero.
        float weight = Math.max(parry,
                ClientBondState.modeWeight(player, SuitModes.CHAINS, partial) * (1.0F - BattleVisuals.absorbed(player, partial)));
        // Below this weight nothing is drawn, not even the tip ornament.
        if (weight < 0.01F) return;
        float pierceLeft = ClientCombatState.cooldown(player, "PierceTicks", partial);
        float pierceAge = Pierce.DURATION - pierceLeft;

        float age = player.f_19797_ + partial;
        // Distant players get fewer, longer links
        boolean far = !firstPerson && Minecraft.m_91087_().m_91288_() != null
                && player.m_20280_(Minecraft.m_91087_().m_91288_()) > 24.0D * 24.0D;
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        // The lag pushes points opposite to the movement direction, scaled by inertia. The first
        // control point gets 0.30 of it, the second 0.75 and the tip all of it, so the chain
        // trails behind.
        float lag = ClientCombatState.inertia(player, partial);
        float lagX = -ClientCombatState.directionX(player, partial) * 12.0F * lag;
        float lagZ = -ClientCombatState.directionZ(player, partial) * 15.0F * lag;
        int chainLight = ChainGlow.light(player, light);
        float chainRed = ChainGlow.red(player);
        float chainGreen = ChainGlow.green(player);
        float chainBlue = ChainGlow.blue(player);
        ClientCombatState.State state = ClientCombatState.state(player);
        for (int side = -1; side <= 1; side += 2) {
            // The sides are 1.7 radians apart in phase so they don't sway in step.
            float phase = age * 0.048F + side * 1.7F;
            float rootX = side * 3.45F, rootY = 10.65F, rootZ = -3.35F;
            float x1 = side * (8.0F + Mth.m_14031_(phase) * 0.7F), y1 = 17.4F, z1 = -6.0F;
            float x2 = side * (12.5F + Mth.m_14031_(phase + 0.8F)), y2 = 5.1F + Mth.m_14089_(phase) * 1.4F, z2 = -12.5F;
            float x3 = side * (8.1F + Mth.m_14031_(phase + 1.7F) * 1.2F),
                    y3 = 3.4F + Mth.m_14031_(phase * 0.85F) * 1.8F,
                    z3 = -16.0F + Mth.m_14089_(phase) * 1.3F;
            // First person uses fixed points further forward so that the chains appear in view,
            // with only the tip swaying.
            if (firstPerson) {
                rootY = 17.0F;
                rootZ = -12.0F;
                rootX = side * 7;
                y1 = 24.0F;
                z1 = -16.0F;
                x1 = side * 13;
                y2 = 12.0F;
                z2 = -24.0F;
                x2 = side * 17;
                y3 = 6.0F + Mth.m_14031_(phase) * 1.5F;
                z3 = -29.0F;
                x3 = side * (12.0F + Mth.m_14031_(phase) * 1.2F);
            }
            x1 += lagX * 0.30F;
            z1 += lagZ * 0.30F;
            x2 += lagX * 0.75F;
            z2 += lagZ * 0.75F;
            x3 += lagX;
            z3 += lagZ;
            // reach is the fraction by which the rest curve is pulled toward target. It stays 0
            // unless a repel or swat window is open.
            Vec3 target = null;
            float reach = 0.0F;
            if (state != null) {
                double now = player.m_9236_().m_46467_() + partial;
                float repel = (float) (now - state.repel);
                // A repel lasts 16 ticks. Reach rises over the first 4 ticks and fades between
                // ticks 6 and 16.
                if (repel >= 0.0F && repel < 16.0F) {
                    target = side < 0 ? state.left : state.right;
                    reach = ClientCombatState.ease(repel / 4.0F) * (1.0F - ClientCombatState.ease((repel - 6.0F) / 10.0F));
                }
                // Slot 0 is the left chain and slot 1 the right. An open swat window replaces any
                // repel target and reach.
                ClientCombatState.Reach swat = state.reaches[side < 0 ? 0 : 1];
                if (swat != null) {
                    float t = (float) (now - swat.started);
                    if (t >= 0.0F && t < 16.0F) {
                        Entity projectile = player.m_9236_().m_6815_(swat.target);
                        // Before contact, the chain leads the live projectile by half its
                        // velocity. Once contact is recorded, or if the entity is gone, it uses
                        // the stored point.
                        if (swat.contact < 0L && projectile != null)
                            target = projectile.m_20318_(partial).m_82549_(projectile.m_20184_().m_82490_(0.5D));
                        else target = swat.point;
                        // Without a recorded contact, a 3-tick approach is assumed. Example: if
                        // contact came 5 ticks after the start, the rise input reaches 1 at t = 4
                        // and the fade begins at t = 7, lasting 10 ticks.
                        float contact = swat.contact < 0L ? 3.0F : swat.contact - swat.started;
                        reach = ClientCombatState.ease((t + 1.0F) / Math.max(1.0F, contact))
                                * (1.0F - ClientCombatState.ease((t - contact - 2.0F) / 10.0F));
                        // After contact the tip follows the swat velocity direction by 0.09 blocks
                        // per tick, capped at 0.35, which is reached about 3.9 ticks later.
                        if (swat.contact >= 0L)
                            target = target.m_82549_(swat.velocity.m_82541_()
                                    .m_82490_(Math.min(0.35D, Math.max(0.0D, now - swat.contact) * 0.09D)));
                    }
                }
            }
            if (target != null && reach > 0.0F) {
                // The tip goes to the target. The middle point is held 3.5 units to the side, 4
                // above and 5 along +z from it, so the chain arcs in, and the first point lifts
                // above the root.
                Vector3f end = toLocal(player, target, partial, firstPerson, body);
                x3 = Mth.m_14179_(reach, x3, end.x);
                y3 = Mth.m_14179_(reach, y3, end.y);
                z3 = Mth.m_14179_(reach, z3, end.z);
                x2 = Mth.m_14179_(reach, x2, end.x + side * 3.5F);
                y2 = Mth.m_14179_(reach, y2, end.y + 4.0F);
                z2 = Mth.m_14179_(reach, z2, end.z + 5.0F);
                x1 = Mth.m_14179_(reach, x1, rootX + side * 9);
                y1 = Mth.m_14179_(reach, y1, rootY + 7.0F);
            }
            // whip (ages 0–4) pulls the chain into a coil beside the body, strike (6–10) swaps the
            // coil's end points for the target, and retract (12–22) releases the chain back to the
            // rest curve through the product whip × retract.
            if (pierceLeft > 0.0F) {
                float whip = ClientCombatState.ease(pierceAge / 4.0F);
                float strike = ClientCombatState.ease((pierceAge - 6.0F) / 4.0F);
                float retract = 1.0F - ClientCombatState.ease((pierceAge - 12.0F) / 10.0F);
                Vec3 aim = Pierce.point(player);
                Entity entity = player.m_9236_().m_6815_(Bonding.data(player).m_128451_("PierceEntity"));
                // Through age 10 the chain tracks a living stored entity at half its height. After
                // that it aims at Pierce.point.
                if (entity != null && entity.m_6084_() && pierceAge <= 10.0F)
                    aim = entity.m_20318_(partial).m_82520_(0.0D, entity.m_20206_() * 0.50D, 0.0D);
                Vector3f end = toLocal(player, aim, partial, firstPerson, body);
                // The two ends sit 4 units apart so the chains don't overlap at the target.
                end.x += (float) (side * 2);
                // curl is sin(π·min(1, age/6)): it is 0 at age 0, peaks at age 3 and is back to 0
                // by age 6, so the coil bulges and straightens before the strike.
                float curl = (float) Math.sin(Math.min(1.0F, pierceAge / 6.0F) * Math.PI);
                float baseY = firstPerson ? 10.0F : 4.0F;
                float baseZ = firstPerson ? -18.0F : -4.0F;
                x1 = Mth.m_14179_(whip * retract, x1, side * (16.0F + curl * 6.0F));
                y1 = Mth.m_14179_(whip * retract, y1, baseY - 7.0F * curl);
                z1 = Mth.m_14179_(whip * retract, z1, baseZ);
                x2 = Mth.m_14179_(whip * retract, x2, Mth.m_14179_(strike, side * 22, end.x + side * 3));
                y2 = Mth.m_14179_(whip * retract, y2, Mth.m_14179_(strike, baseY - 12.0F, end.y + 2.0F));
                z2 = Mth.m_14179_(whip * retract, z2, Mth.m_14179_(strike, baseZ + 5.0F, end.z + 7.0F));
                x3 = Mth.m_14179_(whip * retract, x3, Mth.m_14179_(strike, side * 15, end.x));
                y3 = Mth.m_14179_(whip * retract, y3, Mth.m_14179_(strike, baseY - 6.0F, end.y));
                z3 = Mth.m_14179_(whip * retract, z3, Mth.m_14179_(strike, baseZ - 2.0F, end.z));
            }
            if (parry > 0.0F) {
                // slash, over ages 20–26, swings the middle and tip from the opposite side across
                // to the chain's own side. First person also drops the pose by 8 and lowers the
                // root.
                float slash = ClientCombatState.ease((parryAge - 20.0F) / 6.0F);
                float height = firstPerson ? -8.0F : 0.0F;
                if (firstPerson) rootY = Mth.m_14179_(parry, rootY, 7.0F);
                x1 = Mth.m_14179_(parry, x1, side * 10);
                y1 = Mth.m_14179_(parry, y1, 14.0F + height);
                z1 = Mth.m_14179_(parry, z1, firstPerson ? -22.0F : -13.0F);
                x2 = Mth.m_14179_(parry, x2, Mth.m_14179_(slash, -side * 7, side * 13));
                y2 = Mth.m_14179_(parry, y2, -1.0F + height);
                z2 = Mth.m_14179_(parry, z2, firstPerson ? -27.0F : -16.0F);
                x3 = Mth.m_14179_(parry, x3, Mth.m_14179_(slash, -side * 15, side * 25));
                y3 = Mth.m_14179_(parry, y3, Mth.m_14179_(slash, -12.0F + height, 5.0F));
                z3 = Mth.m_14179_(parry, z3, firstPerson ? -28.0F : -17.0F);
            }
            // Sample the cubic Bezier curve and accumulate arc length
            LENGTH[0] = 0.0F;
            for (int i = 0; i <= 32; i++) {
                float t = i / 32.0F, s = 1.0F - t;
                float x = s * s * s * rootX + 3.0F * s * s * t * x1 + 3.0F * s * t * t * x2 + t * t * t * x3;
                float y = s * s * s * rootY + 3.0F * s * s * t * y1 + 3.0F * s * t * t * y2 + t * t * t * y3;
                float z = s * s * s * rootZ + 3.0F * s * s * t * z1 + 3.0F * s * t * t * z2 + t * t * t * z3;
                float[] v = PATH[i];
                // Each sample is blended toward the root by weight, so a low weight shrinks the
                // chain into its root rather than fading it.
                v[0] = Mth.m_14179_(weight, rootX, x);
                v[1] = Mth.m_14179_(weight, rootY, y);
                v[2] = Mth.m_14179_(weight, rootZ, z);
                if (i > 0) {
                    float[] a = PATH[i - 1];
                    float dx = v[0] - a[0], dy = v[1] - a[1], dz = v[2] - a[2];
                    LENGTH[i] = LENGTH[i - 1] + Mth.m_14116_(dx * dx + dy * dy + dz * dz);
                }
            }
            float total = LENGTH[32];
            // One link per 1.35 units of length, or 2.25 when far. The cap is 56 (18 far), raised
            // to 144 (48 far) during a pierce, and the minimum is 1. Example: 40 units near gives
            // ceil(29.6) = 30 links.
            int count = Math.max(1, Math.min(pierceLeft > 0.0F ? far ? 48 : 144 : far ? 18 : 56,
                    (int) Math.ceil(total / (far ? 2.25F : 1.35F))));
            int sample = 1;
            for (int i = 0; i < count; i++) {
                // The 0.35 offset keeps the first link off the root. Distances only increase, so
                // sample only moves forward.
                float distance = total * (i + 0.35F) / count;
                while (sample < 32 && LENGTH[sample] < distance) sample++;
                // f is the position within the segment. The 0.001 floor guards against zero-length
                // segments where samples coincide.
                float f = (distance - LENGTH[sample - 1]) / Math.max(0.001F, LENGTH[sample] - LENGTH[sample - 1]);
                float[] a = PATH[sample - 1], b = PATH[sample];
                tangent.set(b[0] - a[0], b[1] - a[1], b[2] - a[2]).normalize();
                // Every other link turns 90° about its own axis so neighbours interlock.
                rotation.rotationTo(up, tangent).rotateY((i & 1) == 0 ? 0.0F : ((float) Math.PI / 2.0F));
                pose.m_85836_();
                // Dividing by 16 converts model units to blocks.
                pose.m_252880_(Mth.m_14179_(f, a[0], b[0]) / 16.0F, Mth.m_14179_(f, a[1], b[1]) / 16.0F,
                        Mth.m_14179_(f, a[2], b[2]) / 16.0F);
                pose.m_252781_(rotation);
                // When the cap leaves the spacing above 1.35, links stretch along their axis to
                // cover the curve. They are never shrunk below 1.
                pose.m_85841_(1.0F, Math.max(1.0F, total / count / 1.35F), 1.0F);
                LINK.render(pose, out, chainLight, OverlayTexture.f_118083_,
                        chainRed, chainGreen, chainBlue, 1.0F);
                pose.m_85849_();
            }
            pose.m_85836_();
            // The ornament sits on the tip and faces along the last two segments (samples 30 to
            // 32), with its forward axis being -Z.
            float[] end = PATH[32], before = PATH[30];
            pose.m_252880_(end[0] / 16.0F, end[1] / 16.0F, end[2] / 16.0F);
            tangent.set(end[0] - before[0], end[1] - before[1], end[2] - before[2]).normalize();
            pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, -1.0F), tangent));
            CosmeticVisuals.chainSkull(player).render(pose, CosmeticVisuals.chainSkullBuffer(player, buffers), chainLight,
                    OverlayTexture.f_118083_, chainRed, chainGreen, chainBlue, 1.0F);
            pose.m_85849_();
        }
    }

    /**
     * Converts a world point into chain model units. In first person it works relative to the
     * camera; otherwise it works relative to the player's body. When a body part is given, the
     * result is also mapped into that part's local space.
     */
    private static Vector3f toLocal(AbstractClientPlayer p, Vec3 target, float partial,
            boolean first, ModelPart body) {
        if (first) {
            Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
            Vec3 delta = target.m_82546_(camera.m_90583_());
            Vector3f v = new Vector3f((float) delta.f_82479_, (float) delta.f_82480_, (float) delta.f_82481_);
            // The inverse camera rotation brings the offset into view space.
            new Quaternionf(camera.m_253121_()).conjugate().transform(v);
            // The ratio of the tangents of the hand and world half-FOVs rescales the point so it
            // lines up with geometry drawn at the hand FOV. Axes are flipped and nudged into the
            // chain's frame.
            float projection = (float) (Math.tan(ClientEvents.handFov * Math.PI / 360.0D)
                    / Math.tan(ClientEvents.worldFov * Math.PI / 360.0D));
            return v.set(-v.x * projection * 16.0F, -(v.y * projection + 0.18F) * 16.0F,
                    (-v.z + 0.20F) * 16.0F);
        }
        Vec3 delta = target.m_82546_(p.m_20318_(partial));
        // The yaw is interpolated between the two yaw fields by partial; 0.017453292 converts
        // degrees to radians.
        float yaw = Mth.m_14189_(partial, p.f_20884_, p.f_20883_) * 0.017453292F;
        Vector3f v = new Vector3f(
                (float) (Mth.m_14089_(yaw) * delta.f_82479_ + Mth.m_14031_(yaw) * delta.f_82481_) * 16.0F,
                24.0F - (float) delta.f_82480_ * 16.0F,
                (float) (Mth.m_14031_(yaw) * delta.f_82479_ - Mth.m_14089_(yaw) * delta.f_82481_) * 16.0F);
        // Applying the inverse of the body part's translation and rotation keeps targets fixed
        // while the body bends.
        if (body != null) new Matrix4f().translate(body.f_104200_, body.f_104201_, body.f_104202_)
                .rotateZYX(body.f_104205_, body.f_104204_, body.f_104203_).invert().transformPosition(v);
        return v;
    }
}
