/*
 * Draws fading wound marks on the suit model for impacts recorded in ClientCombatState. On its
 * first render, a wound is bound by casting a ray into each bone mesh in that bone's local space;
 * the result picks the bone, the surface point and the normal. If no ray hit lands near the
 * impact, the nearest surface point is used instead. prepareSurface then samples a 10-spoke by
 * 6-step grid projected onto that mesh. Each frame, render applies the bone's pose and draws four
 * quad rings through ring and vertex, and these rings shrink and fade with age. MESH, bones() and
 * parent() all rely on the same ten-entry bone order.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitGeometry;
import com.ralriren.client.model.SuitMesh;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SuitWounds {
    /**
     * Indexed in the same order as bones(); the same THIGH mesh is used for both indices 6 and 8.
     */
    private static final SuitMesh[] MESH = {
            SuitGeometry.HEAD, SuitGeometry.BODY,
            SuitGeometry.RIGHT_UPPER_ARM, SuitGeometry.RIGHT_FOREARM,
            SuitGeometry.LEFT_UPPER_ARM, SuitGeometry.LEFT_FOREARM,
            SuitGeometry.THIGH, SuitGeometry.RIGHT_SHIN,
            SuitGeometry.THIGH, SuitGeometry.LEFT_SHIN };
    /**
     * Age at which a wound stops being drawn; alpha fades over its last 14 units.
     */
    public static final int LIFE = 70;

    /**
     * Cached per wound, so binding and surface sampling run once rather than every frame. While
     * bone is -1 the wound is unbound, and point, normal and surface are in that bone's local
     * space.
     */
    public static final class Wound {
        public final long started;
        public long lastTick;
        public float lived;
        final Vec3 impact, direction;
        int bone = -1;
        Vector3f point, normal;
        float radius;
        /** Surface samples along ten spokes around the impact, filled on first render. */
        Vector3f[][] surface;

        public Wound(Vec3 impact, Vec3 direction, long started) {
            this.impact = impact;
            this.direction = direction;
            this.started = started;
            this.lastTick = started;
        }
    }

    private static ModelPart[] bones(SpawnSuitModel model) {
        return new ModelPart[] { model.f_102808_, model.f_102810_, model.f_102811_, model.rightForearm,
                model.f_102812_, model.leftForearm, model.f_102813_, model.rightShin,
                model.f_102814_, model.leftShin };
    }

    /**
     * Only the odd indices from 3 up (3, 5, 7, 9) have a parent, namely the preceding index; for
     * example 7 → 6, while 2 and 4 → -1.
     */
    private static int parent(int bone) {
        return bone < 3 || (bone & 1) == 0 ? -1 : bone - 1;
    }

    /**
     * Composes the parent transform before the bone's own transform, so the inverse maps impact
     * coordinates into the bone's local mesh space.
     */
    private static Matrix4f boneMatrix(ModelPart[] parts, int bone) {
        Matrix4f matrix = new Matrix4f();
        if (parent(bone) >= 0) transform(matrix, parts[parent(bone)]);
        return transform(matrix, parts[bone]);
    }

    private static Matrix4f transform(Matrix4f matrix, ModelPart part) {
        // Applies the part's offset and then its three angles in Z-Y-X order, so this matrix must
        // stay in step with how the pose stack is applied in render.
        return matrix.translate(part.f_104200_, part.f_104201_, part.f_104202_)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_);
    }

    private static void bind(Wound wound, ModelPart[] parts) {
        Vector3f start = new Vector3f((float) wound.impact.f_82479_,
                (float) wound.impact.f_82480_, (float) wound.impact.f_82481_);
        Vector3f ray = new Vector3f((float) wound.direction.f_82479_,
                (float) wound.direction.f_82480_, (float) wound.direction.f_82481_);
        // A near-zero direction is replaced with +Z so that normalize never divides by zero.
        if (ray.lengthSquared() < 1.0E-3f) ray.set(0f, 0f, 1f);
        ray.normalize();
        // Starts the ray 14 units back along the direction so that it begins outside the mesh and
        // meets the surface facing the impact.
        Vector3f source = new Vector3f(start).fma(-14f, ray);

        float nearest = Float.MAX_VALUE;
        for (int bone = 0; bone < MESH.length; bone++) {
            Matrix4f inverse = boneMatrix(parts, bone).invert();
            Vector3f localSource = inverse.transformPosition(new Vector3f(source));
            Vector3f localRay = inverse.transformDirection(new Vector3f(ray));
            SuitMesh.Hit hit = MESH[bone].ray(localSource, localRay);
            Vector3f hitStart = inverse.transformPosition(new Vector3f(start));
            // Keeps the closest hit along the ray, but only if it lies within 4 units (16 squared)
            // of the impact in that bone's space, so a surface the ray merely passes far away is
            // rejected.
            if (hit != null && hit.distance() < nearest
                    && hit.point().distanceSquared(hitStart) < 16f) {
                nearest = hit.distance();
                wound.bone = bone;
                wound.point = hit.point();
                wound.normal = hit.normal();
            }
        }
        // If the fallback also finds nothing, bone stays -1, so render skips the wound and retries
        // binding on the next frame.
        if (wound.bone >= 0) return;

        // No ray hit landed near the impact: fall back to the closest surface point.
        nearest = Float.MAX_VALUE;
        for (int bone = 0; bone < MESH.length; bone++) {
            Matrix4f inverse = boneMatrix(parts, bone).invert();
            Vector3f localPoint = inverse.transformPosition(new Vector3f(start));
            Vector3f localRay = inverse.transformDirection(new Vector3f(ray));
            SuitMesh.Hit near = MESH[bone].nearest(localPoint, localRay);
            if (near != null && near.distance() < nearest) {
                nearest = near.distance();
                wound.bone = bone;
                wound.point = near.point();
                wound.normal = near.normal();
            }
        }
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player,
            SpawnSuitModel model, float partialTick, HumanoidArm onlyArm) {
        ClientCombatState.State combat = ClientCombatState.state(player);
        if (combat == null || combat.wounds.isEmpty()) return;
        ModelPart[] parts = bones(model);
        VertexConsumer lines = buffers.m_6299_(RenderType.m_234338_(
                SpawnSuitRenderer.TEXTURE));
        for (Wound wound : combat.wounds) {
            // Healing doubles how far the partial tick advances the age between ticks.
            float effectiveHealing = ClientAbilities.healing(player) ? 2 : 1;
            float age = wound.lived + partialTick * effectiveHealing;
            if (age < 0f || age >= LIFE) continue;
            if (wound.bone < 0) bind(wound, parts);
            int bone = wound.bone;
            // When onlyArm is set, only that arm's two bones (2-3 right, 4-5 left) are drawn; null
            // draws every bound wound.
            if (bone < 0 || onlyArm == HumanoidArm.RIGHT && bone != 2 && bone != 3
                    || onlyArm == HumanoidArm.LEFT && bone != 4 && bone != 5) continue;

            pose.m_85836_();
            // Applies the parent pose and then the bone's pose inside a push/pop, so the
            // bone-local points follow the animated limb.
            if (parent(bone) >= 0) parts[parent(bone)].m_104299_(pose);
            parts[bone].m_104299_(pose);
            if (wound.surface == null) prepareSurface(wound);

            // The ease argument is 0 at age 16 and 1 at LIFE. Alpha stays 1 until age 56 and then
            // falls linearly, for example to 0.5 at age 63.
            float erosion = 1 - ClientCombatState.ease((age - 16f) / 54f);
            float alpha = Math.min(1f, (LIFE - age) / 14f);
            // Four layered rings that shrink toward the center as the wound heals.
            ring(pose, lines, wound, erosion * 1.55f, erosion * 1.05f,
                    0x36f57a, alpha * .13f);
            ring(pose, lines, wound, erosion * 1.05f, erosion * .72f,
                    0xb8fa56, alpha * .95f);
            // A distance of 1.55 reaches the outermost sample; the last two rings are discs filled
            // down to the centre.
            ring(pose, lines, wound, erosion * .72f, 0f, 0x12a34d, alpha * .90f);
            ring(pose, lines, wound, erosion * .46f, 0f, 0x082d24, alpha);
            pose.m_85849_();
        }
    }

    private static void prepareSurface(Wound wound) {
        // The radius is 0.78, 0.86 or 0.94, chosen by the start time modulo 3 for non-negative
        // start times.
        wound.radius = .78f + .08f * (wound.started % 3);
        wound.surface = new Vector3f[10][6];
        // Rotates +Z onto the normal so that the flat disc lies in the surface's tangent plane.
        Quaternionf frame = new Quaternionf()
                .rotationTo(new Vector3f(0f, 0f, 1f), wound.normal);
        Vector3f inward = new Vector3f(wound.normal).negate();
        for (int spoke = 0; spoke < 10; spoke++) {
            for (int step = 0; step < 6; step++) {
                float angle = spoke * (float) Math.PI * 2f / 10f;
                // Step 0 is the centre and step 5 reaches radius × 1.55. Spokes 0, 3, 6 and 9 are
                // shortened to 87%, so with radius 0.78 the outer point of spoke 0 sits at about
                // 1.05.
                float distance = wound.radius * 1.55f * step / 5f
                        * (spoke % 3 == 0 ? .87f : 1f);
                Vector3f flat = new Vector3f(Mth.m_14089_(angle) * distance,
                        Mth.m_14031_(angle) * distance, 0f).rotate(frame).add(wound.point);
                // Casts from 3 units outside toward the inside, so only hits within 3 units on
                // either side of the disc pass the 6-unit check.
                SuitMesh.Hit hit = MESH[wound.bone].ray(
                        new Vector3f(flat).fma(3f, wound.normal), inward);
                // Project onto the mesh when it is close, otherwise keep the flat disc point.
                wound.surface[spoke][step] = (hit != null && hit.distance() < 6f
                        ? hit.point() : flat).fma(.045f, wound.normal);
            }
        }
    }

    private static void ring(PoseStack pose, VertexConsumer lines, Wound wound, float outer,
            float inner, int color, float alpha) {
        for (int spoke = 0; spoke < 10; spoke++) {
            // Each spoke pair yields one quad with two outer and two inner vertices, wrapping from
            // spoke 9 back to 0.
            int next = (spoke + 1) % 10;
            vertex(pose, lines, wound, spoke, outer, color, alpha);
            vertex(pose, lines, wound, next, outer, color, alpha);
            vertex(pose, lines, wound, next, inner, color, alpha);
            vertex(pose, lines, wound, spoke, inner, color, alpha);
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer lines, Wound wound, int spoke,
            float distance, int color, float alpha) {
        // Converts a ring distance into a fractional grid step, capped so that low+1 stays within
        // the six samples. For example, 1.05 gives step 3.387, which blends samples 3 and 4 at
        // 0.387.
        float step = Mth.m_14036_(distance / 1.55f * 5f, 0f, 5f);
        int low = Math.min(4, (int) step);
        float between = step - low;
        Vector3f a = wound.surface[spoke][low], b = wound.surface[spoke][low + 1];
        // Divides by 16 to take the model-unit samples into the pose's units. The packed RGB
        // colour is unpacked into components, and every vertex uses the same fixed texture
        // coordinate and light value.
        lines.m_252986_(pose.m_85850_().m_252922_(), Mth.m_14179_(between, a.x, b.x) / 16f,
                Mth.m_14179_(between, a.y, b.y) / 16f, Mth.m_14179_(between, a.z, b.z) / 16f)
                .m_85950_((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f,
                        (color & 255) / 255f, alpha)
                .m_7421_(.99609375f, .99609375f).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xf000f0)
                .m_252939_(pose.m_85850_().m_252943_(), wound.normal.x, wound.normal.y, wound.normal.z)
                .m_5752_();
    }
}
