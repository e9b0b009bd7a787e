/*
 * Builds and animates a boss model whose geometry comes from baked SuitMesh shapes rather than
 * cubes. createBodyLayer defines only a tree of empty, named pivot parts. The constructor finds
 * those parts by the same ids and bakes one mesh per bone segment from muscle rings, armor plates,
 * cords, cones and scars. It pairs each mesh with the chain of parts from the root down to its
 * bone. Each pose call rebuilds every pivot: breathing and walking first, then keyframed offsets
 * for actions 1 to 3, then BossMotionTracks, then a two-bone reach pass during the slam; m_7695_
 * and renderEyes draw the meshes through their chains.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.client.model.SuitMesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class VindicatorModel extends EntityModel<VindicatorBoss> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("ralriren", "vindicator"), "main");
    /**
     * Packed 0xRRGGBB vertex colours. shade scales each 8-bit channel of these, and the shape
     * helpers use them as the base colour of their faces.
     */
    private static final int HIDE = 0x343538, SINEW = 0x454547, SHADOW = 0x202125;
    private static final int RIDGE = 0x5C5A58, BONE = 0xCEC6B5, PALE = 0xE1DAC8;
    private static final int EDGE = 0x928B7D, CRACK = 0x635E55;
    private static final int FLESH = 0x735349, FLESH_LIGHT = 0x947164, CLOTH = 0x502A2A;

    /**
     * Spine and head pivots, all found by id in the constructor. Both the mesh chains and the pose
     * code read and write these same objects.
     */
    private final ModelPart root, pelvis, chest, neck, head, jaw;
    /**
     * In every per-side array, index 0 is the right side, placed at negative x (s = -1), and index
     * 1 is the left side at positive x (s = 1).
     */
    private final ModelPart[] shoulder = new ModelPart[2];
    private final ModelPart[] elbow = new ModelPart[2];
    private final ModelPart[] wrist = new ModelPart[2];
    private final ModelPart[] thigh = new ModelPart[2];
    private final ModelPart[] knee = new ModelPart[2];
    private final ModelPart[] ankle = new ModelPart[2];
    /**
     * Indexed [side][finger]. Finger 4 sits apart from the row of four, and it gets a thicker mesh
     * and its own splay angle.
     */
    private final ModelPart[][] fingers = new ModelPart[2][5];
    private final ModelPart[][] fingerTips = new ModelPart[2][5];
    /**
     * Six mandibles in three pairs: index / 2 gives the pair, and even indexes lie at negative x.
     */
    private final ModelPart[] mandible = new ModelPart[6];
    private final ModelPart[] mandibleTip = new ModelPart[6];
    /**
     * Indexed [drape][segment]. Segment 0 hangs from the pelvis, 1 from segment 0, and 2 from
     * segment 1.
     */
    private final ModelPart[][] drapes = new ModelPart[5][3];
    /**
     * baked is drawn by m_7695_ in insertion order. glow holds only the eye mesh, which is drawn
     * by renderEyes and left out of totalVertices because it is added without put.
     */
    private final List<BoneMesh> baked = new ArrayList<>();
    private final List<BoneMesh> glow = new ArrayList<>();
    /**
     * List taken from root.m_171331_(); the pose code walks it first so that every part starts
     * from the same state before any angle is written.
     */
    private final List<ModelPart> all;
    private int totalVertices;
    /**
     * Only six entries (chest, neck, and both shoulders and elbows) are handed to
     * BossMotionTracks, so keyframe tracks there can reach no other part.
     */
    private final Map<String, ModelPart> motionParts = new HashMap<>();

    /**
     * Pairs a mesh with the parts that place it. The mesh coordinates are local to the last part
     * in the chain.
     */
    private record BoneMesh(ModelPart[] chain, SuitMesh mesh) {
        void draw(PoseStack poses, VertexConsumer out, int light, int overlay,
                float r, float g, float b, float a) {
            // Every part in the chain is applied to poses in array order, so a chain must list
            // ancestors before descendants, from root down to the bone that owns the mesh.
            poses.m_85836_();
            for (ModelPart part : chain) {
                part.m_104299_(poses);
            }
            mesh.render(poses, out, light, overlay, r, g, b, a);
            poses.m_85849_();
        }
    }

    /**
     * Adds a named child with an empty cube list at offset (x, y, z) from its parent, so each part
     * serves only as a pivot.
     */
    private static PartDefinition child(PartDefinition parent, String id, float x, float y, float z) {
        return parent.m_171599_(id, CubeListBuilder.m_171558_(), PartPose.m_171419_(x, y, z));
    }

    /**
     * The offsets here fix where each bone segment hangs. Several mesh and reach lengths elsewhere
     * repeat these numbers and must change with them: elbow 9.1, wrist 8.8, knee 10.4, ankle 9.3,
     * and the mandible tips.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = child(mesh.m_171576_(), "body_root", 0f, 0f, 0f);
        PartDefinition pelvis = child(root, "pelvis", 0f, 1.0f, 0f);
        PartDefinition chest = child(pelvis, "chest", 0f, -7.5f, 0f);
        PartDefinition neck = child(chest, "neck", 0f, -6.3f, -0.05f);
        PartDefinition head = child(neck, "head", 0f, -1.4f, 0f);
        child(head, "jaw", 0f, 0.18f, 0.15f);
        // Side 0 is named "right" and placed at negative x; side 1 is "left" at positive x. The
        // constructor repeats this naming.
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            String side = i == 0 ? "right" : "left";
            PartDefinition arm = child(chest, side + "_shoulder", s * 6.05f, -4.8f, 0f);
            PartDefinition fore = child(arm, side + "_elbow", 0f, 9.1f, 0f);
            PartDefinition hand = child(fore, side + "_wrist", 0f, 8.8f, -0.05f);
            for (int f = 0; f < 5; f++) {
                // Fingers 0 to 3 sit at x = -1.05, -0.35, 0.35 and 1.05. Finger 4 sits at -s *
                // 1.15, nearer the hand's pivot (y 1.1 instead of 2.6), and has a shorter tip
                // offset of 1.38.
                float fx = f == 4 ? -s * 1.15f : -1.05f + f * 0.7f;
                PartDefinition finger = child(hand, "finger_" + f, fx, f == 4 ? 1.1f : 2.6f, f == 4 ? 0.12f : -0.32f);
                child(finger, "tip", 0f, f == 4 ? 1.38f : 1.55f, 0f);
            }
            // Thigh, knee and ankle spacing (10.4 and 9.3) are the bone lengths that slamContact
            // passes to contactIK for the legs.
            PartDefinition leg = child(pelvis, side + "_thigh", s * 2.7f, 1.4f, 0f);
            PartDefinition shin = child(leg, side + "_knee", 0f, 10.4f, 0f);
            child(shin, side + "_ankle", 0f, 9.3f, 0f);
        }
        // Pair 0 sits lowest and innermost, and pair 2 sits furthest out, highest and behind the
        // head (positive z), with its tip also bent toward +z.
        for (int i = 0; i < 6; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            int pair = i / 2;
            PartDefinition mandible = child(head, "mandible_" + i, s * (pair == 0 ? 1.3f : pair == 1 ? 2.3f : 2.65f),
                    pair == 0 ? 0.25f : pair == 1 ? -1.05f : -2.55f,
                    pair == 2 ? 0.65f : -2.15f);
            // The tip offsets 2.6, 3.55 and 4.15 equal the len values in mandible(), so each base
            // mesh ends where its tip pivot begins.
            child(mandible, "tip", 0f, pair == 0 ? 2.6f : pair == 1 ? 3.55f : 4.15f,
                    pair == 2 ? 0.5f : -0.5f);
        }
        // Drapes sit at x = -3.16, -1.58, 0, 1.58 and 3.16. The two outer ones hang at z = +1.9
        // and the middle three at z = -1.9.
        for (int i = 0; i < 5; i++) {
            float x = (i - 2) * 1.58f;
            boolean back = i == 0 || i == 4;
            PartDefinition drape = child(pelvis, "drape_" + i, x, 2.35f, back ? 1.9f : -1.9f);
            PartDefinition drapeMiddle = child(drape, "middle", 0f, 5.7f, 0f);
            child(drapeMiddle, "tip", 0f, 5.6f, 0f);
        }
        // The 256 by 256 texture size is passed on, but no cubes use it because every part was
        // built with an empty cube list.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Looks up each pivot by the ids from createBodyLayer; a renamed id there breaks these
     * lookups. Each put call records a mesh with its full chain from root.
     */
    public VindicatorModel(ModelPart model) {
        root = model.m_171324_("body_root");
        pelvis = root.m_171324_("pelvis");
        chest = pelvis.m_171324_("chest");
        neck = chest.m_171324_("neck");
        head = neck.m_171324_("head");
        jaw = head.m_171324_("jaw");
        // articulatedPartCount reports the size of this list.
        all = root.m_171331_().toList();
        motionParts.put("chest", chest);
        motionParts.put("neck", neck);
        // Each put passes the whole path from root to the owning bone. For the torso that is root,
        // pelvis and chest.
        put(pelvis(), root, pelvis);
        put(torso(), root, pelvis, chest);
        put(neck(), root, pelvis, chest, neck);
        put(head(), root, pelvis, chest, neck, head);
        put(jaw(), root, pelvis, chest, neck, head, jaw);
        // The eyes use the head chain but not the jaw, so they follow head turns and stay put when
        // the jaw opens.
        glow.add(new BoneMesh(new ModelPart[]{root, pelvis, chest, neck, head}, eyes()));
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            String side = i == 0 ? "right" : "left";
            shoulder[i] = chest.m_171324_(side + "_shoulder");
            elbow[i] = shoulder[i].m_171324_(side + "_elbow");
            wrist[i] = elbow[i].m_171324_(side + "_wrist");
            motionParts.put(side + "_shoulder", shoulder[i]);
            motionParts.put(side + "_elbow", elbow[i]);
            thigh[i] = pelvis.m_171324_(side + "_thigh");
            knee[i] = thigh[i].m_171324_(side + "_knee");
            ankle[i] = knee[i].m_171324_(side + "_ankle");
            put(upperArm(s), root, pelvis, chest, shoulder[i]);
            put(forearm(s), root, pelvis, chest, shoulder[i], elbow[i]);
            put(hand(s), root, pelvis, chest, shoulder[i], elbow[i], wrist[i]);
            put(thigh(s), root, pelvis, thigh[i]);
            put(shin(s), root, pelvis, thigh[i], knee[i]);
            put(foot(s), root, pelvis, thigh[i], knee[i], ankle[i]);
            // Each finger yields two meshes: the base follows the finger part, and the tip adds
            // fingerTips on top of that chain.
            for (int f = 0; f < 5; f++) {
                fingers[i][f] = wrist[i].m_171324_("finger_" + f);
                fingerTips[i][f] = fingers[i][f].m_171324_("tip");
                put(finger(f, false), root, pelvis, chest, shoulder[i], elbow[i], wrist[i], fingers[i][f]);
                put(finger(f, true), root, pelvis, chest, shoulder[i], elbow[i], wrist[i],
                        fingers[i][f], fingerTips[i][f]);
            }
        }
        for (int i = 0; i < 6; i++) {
            mandible[i] = head.m_171324_("mandible_" + i);
            mandibleTip[i] = mandible[i].m_171324_("tip");
            put(mandible(i, false), root, pelvis, chest, neck, head, mandible[i]);
            put(mandible(i, true), root, pelvis, chest, neck, head, mandible[i], mandibleTip[i]);
        }
        for (int i = 0; i < 5; i++) {
            drapes[i][0] = pelvis.m_171324_("drape_" + i);
            drapes[i][1] = drapes[i][0].m_171324_("middle");
            drapes[i][2] = drapes[i][1].m_171324_("tip");
            for (int j = 0; j < 3; j++) {
                // The chain grows with the segment. For j = 2 it holds five parts: root, pelvis,
                // drapes[i][0], drapes[i][1] and drapes[i][2].
                ModelPart[] chain = new ModelPart[3 + j];
                chain[0] = root;
                chain[1] = pelvis;
                for (int k = 0; k <= j; k++) {
                    chain[2 + k] = drapes[i][k];
                }
                put(drape(i, j), chain);
            }
        }
    }

    /**
     * Both records the mesh and adds its vertex count, so vertexCount covers baked meshes only.
     */
    private void put(SuitMesh mesh, ModelPart... chain) {
        baked.add(new BoneMesh(chain, mesh));
        totalVertices += mesh.vertexCount();
    }

    public int vertexCount() {
        return totalVertices;
    }

    public int articulatedPartCount() {
        return all.size();
    }

    @Override
    public void m_7695_(PoseStack poses, VertexConsumer out, int light, int overlay,
            float r, float g, float b, float alpha) {
        // Draws every body mesh with the caller's light, overlay and colour. The eye mesh is left
        // for renderEyes.
        for (BoneMesh mesh : baked) {
            mesh.draw(poses, out, light, overlay, r, g, b, alpha);
        }
    }

    public void renderEyes(PoseStack poses, VertexConsumer out, int light) {
        for (BoneMesh mesh : glow) {
            // The eyes ignore caller tint: colour and alpha are fixed at 1 and the overlay at
            // OverlayTexture.f_118083_, while light still comes from the caller.
            mesh.draw(poses, out, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        }
    }

    /**
     * Shared builder setup for body meshes. eyes() builds its own with materialScale 0 instead.
     */
    private static SuitMesh.Builder mesh() {
        return new SuitMesh.Builder().materialScale(0.70f);
    }

    private static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    private static void box(SuitMesh.Builder b, float x, float y, float z, float w, float h, float d, int col) {
        // The bevel is 20% of the height, capped at 0.48. A height of 1.34 gives 0.268, and any
        // height of 2.4 or more gives 0.48.
        b.bevelBox(x, y, z, w, h, d, Math.min(0.48f, h * 0.20f), col);
    }

    /**
     * Each ring is {cx, y, cz, rx, rz}: an ellipse in the xz plane at height y. Consecutive rings
     * are joined into an eight-sided tube, and both ends are capped.
     */
    private static void muscle(SuitMesh.Builder b, float[][] rings, int color) {
        int sides = 8;
        Vector3f[][] points = new Vector3f[rings.length][sides];
        for (int j = 0; j < rings.length; j++) {
            for (int i = 0; i < sides; i++) {
                // The angles are offset by half a step (22.5, 67.5 degrees and so on), so no ring
                // vertex lies exactly on the x or z axis.
                double a = (i + 0.5) * Math.PI / 4.0;
                float[] r = rings[j];
                points[j][i] = v(r[0] + (float) Math.cos(a) * r[3], r[1], r[2] + (float) Math.sin(a) * r[4]);
            }
        }
        for (int j = 0; j < rings.length - 1; j++) {
            for (int i = 0; i < sides; i++) {
                int n = (i + 1) % sides;
                // Sides 0, 3 and 6 are darkened to 92%, which breaks up the even shading around
                // the tube.
                b.quad(points[j][i], points[j + 1][i], points[j + 1][n], points[j][n],
                        i % 3 == 0 ? shade(color, 0.92f) : color);
            }
        }
        // Both caps fan out from vertex 0 of their ring. The far cap lists its vertices in reverse
        // order, so the two caps have opposite winding.
        for (int i = 1; i < sides - 1; i++) {
            b.triangle(points[0][0], points[0][i], points[0][i + 1], color);
            int end = rings.length - 1;
            b.triangle(points[end][0], points[end][i + 1], points[end][i], color);
        }
    }

    /**
     * Each channel is scaled and then capped at 255 on its own. A channel of 200 becomes 255 at
     * factor 1.4 and 160 at 0.8. Bits above the low 24 are dropped.
     */
    private static int shade(int c, float f) {
        return (Math.min(255, (int) (((c >> 16) & 255) * f)) << 16)
                | (Math.min(255, (int) (((c >> 8) & 255) * f)) << 8)
                | Math.min(255, (int) ((c & 255) * f));
    }

    /**
     * The outline is a loop of {x, y, z} points. The plate is a raised pyramid: an edge band to a
     * ring shrunk toward the centre, a fan from that ring to an apex offset by lift along -z, and
     * a rim wall behind the outline.
     */
    private static void armor(SuitMesh.Builder b, float[][] outline, float lift, int color) {
        float area = 0;
        for (int i = 0; i < outline.length; i++) {
            float[] a = outline[i];
            float[] c = outline[(i + 1) % outline.length];
            // This is the shoelace sum in x and y, twice the signed area, and positive for
            // counter-clockwise loops. For the square (0,0), (1,0), (1,1), (0,1) it gives 2.
            area += a[0] * c[1] - c[0] * a[1];
        }
        // The loop is reversed so that it runs clockwise when lift is zero or more and
        // counter-clockwise when lift is negative. A zero area is never reversed.
        if (lift >= 0 && area > 0 || lift < 0 && area < 0) {
            float[][] reverse = new float[outline.length][];
            for (int i = 0; i < outline.length; i++) {
                reverse[i] = outline[outline.length - 1 - i];
            }
            outline = reverse;
        }
        // Plain average of the outline points, used as the apex base and as the centre the shell
        // shrinks toward.
        float x = 0;
        float y = 0;
        float z = 0;
        for (float[] p : outline) {
            x += p[0];
            y += p[1];
            z += p[2];
        }
        x /= outline.length;
        y /= outline.length;
        z /= outline.length;
        // For lift 0.5 the apex sits 0.5 below the centroid in z.
        Vector3f inner = v(x, y, z - lift);
        Vector3f[] shell = new Vector3f[outline.length];
        for (int i = 0; i < outline.length; i++) {
            float[] p = outline[i];
            // Each shell point keeps 84% of its x and y distance from the centroid and moves by
            // 0.32 of lift in z, so 0.16 for lift 0.5.
            shell[i] = v(x + (p[0] - x) * 0.84f, y + (p[1] - y) * 0.84f, p[2] - lift * 0.32f);
        }
        for (int i = 0; i < outline.length; i++) {
            int j = (i + 1) % outline.length;
            Vector3f front0 = v(outline[i][0], outline[i][1], outline[i][2]);
            Vector3f front1 = v(outline[j][0], outline[j][1], outline[j][2]);
            // The band shade cycles by edge index through 0.81, 0.865 and 0.92 of the base colour.
            // Every fourth fan triangle is lifted to 1.045.
            b.quad(front0, front1, shell[j], shell[i], shade(color, 0.81f + (i % 3) * 0.055f));
            b.triangle(shell[i], shell[j], inner, i % 4 == 0 ? shade(color, 1.045f) : color);
            // The rim wall runs 0.36 toward +z from the outline at 60% brightness, giving each
            // plate a visible thickness.
            b.quad(front0, new Vector3f(front0).add(0, 0, 0.36f),
                    new Vector3f(front1).add(0, 0, 0.36f), front1, shade(color, 0.60f));
        }
    }

    /**
     * Copies each point and multiplies x by s. Mirroring flips the loop's winding, and armor puts
     * it back to the winding that matches lift, so both sides of a pair end up alike.
     */
    private static void mirroredArmor(SuitMesh.Builder b, int s, float[][] outline, float lift, int color) {
        float[][] q = new float[outline.length][3];
        for (int i = 0; i < outline.length; i++) {
            q[i] = outline[i].clone();
            q[i][0] *= s;
        }
        armor(b, q, lift, color);
    }

    /**
     * Each path point is {x, y, z, radius}. Every segment is a straight tapered tube from the
     * first radius to the second, with its own ring at each end, no shared joint vertices and no
     * end caps.
     */
    private static void cord(SuitMesh.Builder b, float[][] path, int color, int sides) {
        for (int n = 0; n < path.length - 1; n++) {
            float[] a = path[n];
            float[] c = path[n + 1];
            Vector3f dir = v(c[0] - a[0], c[1] - a[1], c[2] - a[2]).normalize();
            Vector3f side = new Vector3f(0, 0, 1);
            // The reference axis is z unless the segment runs almost along z (|dir.z| above 0.9).
            // Then x is used, so the cross product below does not collapse toward zero.
            if (Math.abs(dir.z) > 0.9f) {
                side.set(1, 0, 0);
            }
            // side = reference × dir and up = dir × side give two axes across the segment, at
            // right angles to it and to each other.
            side.cross(dir).normalize();
            Vector3f up = new Vector3f(dir).cross(side);
            for (int i = 0; i < sides; i++) {
                float angleA = (float) (i * Math.PI * 2 / sides);
                float angleB = (float) ((i + 1) * Math.PI * 2 / sides);
                // The offsets combine side and up, weighted by m_14089_ and m_14031_ of the angle.
                // They are then scaled by each end's radius and moved to that end's centre, so the
                // quad faces alternate between full colour and 82%.
                Vector3f off = new Vector3f(side).mul(Mth.m_14089_(angleA)).fma(Mth.m_14031_(angleA), up);
                Vector3f next = new Vector3f(side).mul(Mth.m_14089_(angleB)).fma(Mth.m_14031_(angleB), up);
                b.quad(new Vector3f(off).mul(a[3]).add(a[0], a[1], a[2]),
                        new Vector3f(next).mul(a[3]).add(a[0], a[1], a[2]),
                        new Vector3f(next).mul(c[3]).add(c[0], c[1], c[2]),
                        new Vector3f(off).mul(c[3]).add(c[0], c[1], c[2]),
                        i % 2 == 0 ? color : shade(color, 0.82f));
            }
        }
    }

    /**
     * A thin CRACK quad from (x ± width, y, z) to the far end at (x + dx, y + dy). The far end is
     * narrowed to 45% of the width and moved 0.06 toward -z.
     */
    private static void scar(SuitMesh.Builder b, float x, float y, float z, float dx, float dy, float width) {
        b.quad(v(x - width, y, z), v(x + width, y, z),
                v(x + dx + width * 0.45f, y + dy, z - 0.06f),
                v(x + dx - width * 0.45f, y + dy, z - 0.06f), CRACK);
    }

    /**
     * Pelvis mesh in pelvis-local space. Each side adds two plates and a cord, mirrored by s.
     */
    private static SuitMesh pelvis() {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -4.0f, 0, 3.5f, 2.1f}, {0, -1.3f, 0, 3.15f, 2.0f},
                {0, 1.6f, 0.1f, 4.3f, 2.55f}, {0, 3.8f, 0.1f, 3.1f, 2.1f}}, HIDE);
        for (int s : new int[]{-1, 1}) {
            mirroredArmor(b, s, new float[][]{
                    {0.15f, -0.4f, -2.3f}, {2.7f, -1.5f, -2.35f}, {4.65f, -3.0f, -0.8f},
                    {4.3f, 0.55f, -1.6f}, {3.1f, 2.75f, -2.3f}, {1.0f, 1.8f, -2.75f}}, 0.47f, EDGE);
            mirroredArmor(b, s, new float[][]{
                    {0.25f, 1.05f, -2.8f}, {2.2f, 2.3f, -2.7f}, {1.3f, 4.75f, -2.1f},
                    {0.05f, 3.4f, -2.9f}}, 0.25f, BONE);
            cord(b, new float[][]{{s * 1.1f, -3.5f, -1.9f, 0.22f}, {s * 2.2f, -1.4f, -2.1f, 0.28f},
                    {s * 2.5f, 1.5f, -2.3f, 0.16f}}, SINEW, 5);
        }
        return b.build();
    }

    /**
     * Torso mesh in chest-local space. Plates, ribs, scars and spikes are built for one side and
     * mirrored, while the spine and the centre cord are built once.
     */
    private static SuitMesh torso() {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -6.2f, 0, 3.35f, 2.1f}, {0, -4.5f, 0.1f, 5.65f, 2.8f},
                {0, -1.2f, 0, 5.05f, 2.6f}, {0, 2.2f, 0.1f, 3.9f, 2.1f}, {0, 4.5f, 0.1f, 3.3f, 1.95f}}, HIDE);
        for (int s : new int[]{-1, 1}) {
            muscle(b, new float[][]{
                    {s * 2.4f, -4.95f, -1.25f, 2.55f, 1.45f},
                    {s * 2.65f, -3.45f, -1.5f, 2.5f, 1.45f},
                    {s * 2.3f, -1.75f, -1.4f, 1.9f, 1.2f}}, SINEW);
            mirroredArmor(b, s, new float[][]{
                    {0.38f, -5.9f, -2.1f}, {3.3f, -5.55f, -2.65f}, {5.5f, -3.95f, -2.15f},
                    {4.75f, -1.9f, -2.6f}, {3.1f, -0.9f, -3.0f}, {0.65f, -1.65f, -2.95f},
                    {0.95f, -3.6f, -3.15f}}, 0.50f, BONE);
            // Three rib plates spaced 1.75 apart in y. Each is pulled 0.4 further in at its outer
            // edge, and only the top one uses BONE.
            for (int i = 0; i < 3; i++) {
                float y = -0.95f + i * 1.75f;
                mirroredArmor(b, s, new float[][]{
                        {2.05f, y, -2.5f}, {4.65f - i * 0.4f, y - 0.85f, -1.75f},
                        {4.1f - i * 0.4f, y + 0.55f, -1.8f}, {2.35f, y + 1.45f, -2.2f},
                        {1.7f, y + 0.68f, -2.65f}}, 0.22f, i == 0 ? BONE : EDGE);
            }
            for (int i = 0; i < 4; i++) {
                float y = -1.8f + i * 1.6f;
                box(b, s * 0.72f, y, -2.12f, 1.25f, 1.34f, 0.92f, i % 2 == 0 ? SINEW : HIDE);
            }
            muscle(b, new float[][]{
                    {s * 3.0f, -5.2f, 1.7f, 2.3f, 1.15f},
                    {s * 3.4f, -2.6f, 1.85f, 2.1f, 1.0f},
                    {s * 2.4f, 0.3f, 1.35f, 1.55f, 0.6f}}, SHADOW);
            cord(b, new float[][]{
                    {s * 3.3f, -5.4f, 2.3f, 0.40f}, {s * 4.55f, -2.4f, 2.3f, 0.52f},
                    {s * 2.5f, 1.1f, 2.0f, 0.18f}}, EDGE, 5);
            // Three cones per side, starting at x offsets 2.6, 3.3 and 4.0 times s. Each rises to
            // a tip 0.5 lower than the one before, standing out from the back.
            for (int i = 0; i < 3; i++) {
                float x = s * (2.6f + i * 0.7f);
                b.cone(x, -4.9f, 2.0f, x + s * 0.7f, -7.6f + i * 0.5f, 3.4f, 0.48f, 4, BONE);
            }
            for (int i = 0; i < 3; i++) {
                cord(b, new float[][]{{s * (3.6f + i * 0.28f), -0.2f + i * 0.6f, -1.8f, 0.10f},
                        {s * (3.2f + i * 0.15f), 2.1f, -2.0f, 0.13f},
                        {s * 2.1f, 4.3f, -1.95f, 0.05f}}, RIDGE, 4);
            }
            scar(b, s * 2.8f, -5.2f, -3.14f, s * 0.18f, 1.5f, 0.055f);
            scar(b, s * 2.95f, -3.65f, -3.15f, s * 0.67f, 0.52f, 0.052f);
            scar(b, s * 4.0f, -3.8f, -2.94f, -s * 0.65f, 0.8f, 0.048f);
        }
        // Five spine knobs down the back at z 2.3, spaced 1.7 apart from y -5.5. Each gets a box
        // and a cone leaning upward.
        for (int i = 0; i < 5; i++) {
            float y = -5.5f + i * 1.7f;
            box(b, 0, y, 2.3f, 0.75f, 0.85f, 0.7f, EDGE);
            b.cone(0, y, 2.5f, 0, y - 0.85f, 3.45f, 0.38f, 4, EDGE);
        }
        cord(b, new float[][]{{0, -5.2f, -2.25f, 0.22f}, {0, -2.8f, -2.8f, 0.29f},
                {0, 1.2f, -2.65f, 0.20f}, {0, 4.0f, -1.9f, 0.13f}}, SHADOW, 5);
        return b.build();
    }

    /**
     * Neck mesh: a core, two side cords and four stacked ridge boxes at the front.
     */
    private static SuitMesh neck() {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -1.9f, 0.2f, 1.2f, 1.2f}, {0, 0.1f, 0f, 1.4f, 1.25f},
                {0, 1.9f, 0.1f, 2.0f, 1.4f}}, SHADOW);
        for (int s : new int[]{-1, 1}) {
            cord(b, new float[][]{{s * 0.8f, -1.8f, -0.9f, 0.18f}, {s * 0.9f, 0.3f, -1.15f, 0.22f},
                    {s * 1.85f, 2.0f, -0.9f, 0.26f}}, SINEW, 5);
        }
        for (int i = 0; i < 4; i++) {
            box(b, 0, -1.0f + i * 0.64f, -1.23f, 1.35f, 0.33f, 0.31f, RIDGE);
        }
        return b.build();
    }

    /**
     * Head mesh in head-local space, built from a core, mirrored plates, cords and scars, a
     * central crest and a row of teeth.
     */
    private static SuitMesh head() {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -5.55f, 0.25f, 1.65f, 1.65f}, {0, -4.05f, 0.1f, 2.45f, 2.15f},
                {0, -1.6f, 0, 2.25f, 2.05f}, {0, 0.8f, 0.1f, 1.48f, 1.6f}}, HIDE);
        // Dark block at the mouth area. The jaw mesh adds its own block below it.
        box(b, 0, -0.05f, -1.95f, 2.55f, 2.15f, 0.75f, 0x171013);
        for (int s : new int[]{-1, 1}) {
            mirroredArmor(b, s, new float[][]{
                    {0.10f, -3.05f, -2.15f}, {2.05f, -3.5f, -1.85f}, {2.35f, -1.48f, -1.92f},
                    {0.65f, -1.2f, -2.18f}}, 0.10f, 0x151517);
            mirroredArmor(b, s, new float[][]{
                    {0.08f, -6.85f, -0.40f}, {1.55f, -5.55f, -1.25f}, {2.55f, -4.1f, -1.40f},
                    {2.35f, -2.75f, -2.20f}, {1.38f, -3.05f, -2.58f}, {0.35f, -1.08f, -3.17f}}, 0.23f, BONE);
            mirroredArmor(b, s, new float[][]{
                    {2.20f, -4.65f, -1.10f}, {2.80f, -3.28f, 0.10f}, {2.75f, -0.75f, -0.75f},
                    {1.60f, 0.35f, -1.98f}, {1.95f, -1.20f, -2.48f}, {2.40f, -2.78f, -1.55f}}, 0.27f, EDGE);
            mirroredArmor(b, s, new float[][]{
                    {0.49f, -2.65f, -2.69f}, {2.10f, -3.36f, -2.24f}, {2.04f, -2.68f, -2.52f},
                    {0.60f, -1.84f, -2.84f}}, 0.09f, BONE);
            cord(b, new float[][]{
                    {s * 1.50f, -1.70f, -2.15f, 0.24f}, {s * 1.85f, -0.45f, -2.35f, 0.34f},
                    {s * 1.50f, 1.10f, -2.20f, 0.16f}}, FLESH, 6);
            for (int j = 0; j < 3; j++) {
                cord(b, new float[][]{{s * (1.35f + j * 0.35f), -4.40f, 1.70f, 0.24f},
                        {s * (2.00f + j * 0.30f), -1.65f, 2.25f, 0.33f},
                        {s * (1.65f + j * 0.60f), 2.15f + j * 0.30f, 2.00f, 0.25f},
                        {s * (1.90f + j * 0.48f), 4.80f + j * 0.45f, 1.20f, 0.055f}},
                        j == 1 ? SINEW : SHADOW, 5);
            }
            scar(b, s * 0.70f, -5.76f, -1.98f, s * 0.37f, 0.95f, 0.04f);
            scar(b, s * 1.06f, -4.80f, -2.04f, -s * 0.16f, 0.62f, 0.042f);
            scar(b, s * 1.80f, -4.18f, -2.04f, s * 0.2f, 0.6f, 0.04f);
        }
        // The only unmirrored plate here: a crest along the midline, from the top of the skull
        // down to the face.
        armor(b, new float[][]{
                {0, -7.12f, -0.25f}, {0.55f, -5.38f, -1.95f}, {0.45f, -3.75f, -2.45f},
                {0, -0.38f, -3.38f}, {-0.45f, -3.75f, -2.45f}, {-0.55f, -5.38f, -1.95f}}, 0.14f, PALE);
        // Eight teeth spaced 0.305 apart in x, from -1.07. Each starts higher the further it is
        // from the centre (0.17 per unit of |x|), and its length cycles with i % 3.
        for (int i = 0; i < 8; i++) {
            float x = -1.07f + i * 0.305f;
            float y = -0.75f + Math.abs(x) * 0.17f;
            b.cone(x, y, -2.40f, x, y + 0.56f + (i % 3) * 0.12f, -2.58f, 0.11f, 4, PALE);
        }
        return b.build();
    }

    /**
     * Two stacked plates per side, the second slightly further toward -z so that it lies over the
     * first. It is built with materialScale 0, unlike the body meshes.
     */
    private static SuitMesh eyes() {
        SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0f);
        for (int s : new int[]{-1, 1}) {
            b.plate(new float[][]{
                    {s * 0.66f, -1.91f, -2.705f}, {s * 1.98f, -2.55f, -2.50f},
                    {s * 1.75f, -1.96f, -2.60f}, {s * 0.93f, -1.60f, -2.72f}}, 0xF7C974);
            b.plate(new float[][]{
                    {s * 0.95f, -1.86f, -2.729f}, {s * 1.55f, -2.14f, -2.63f},
                    {s * 1.43f, -1.86f, -2.67f}, {s * 1.11f, -1.72f, -2.73f}}, 0xFFE9B8);
        }
        return b.build();
    }

    /**
     * Jaw mesh, hung from the jaw pivot: a core, a dark block, seven teeth of alternating length
     * and two cheek cords.
     */
    private static SuitMesh jaw() {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, 0.05f, 0, 1.6f, 1.65f}, {0, 1.3f, -0.25f, 1.5f, 1.8f},
                {0f, 2.05f, -0.15f, 0.80f, 1.20f}}, SHADOW);
        box(b, 0f, 0.3f, -1.55f, 2.5f, 0.8f, 0.70f, 0x44292C);
        for (int i = 0; i < 7; i++) {
            float x = -0.98f + i * 0.325f;
            b.cone(x, 0.67f, -2.15f, x, -0.05f - (i % 2) * 0.13f, -2.28f, 0.10f, 4, BONE);
        }
        for (int s : new int[]{-1, 1}) {
            cord(b, new float[][]{{s * 1.4f, 0.0f, -0.6f, 0.27f}, {s * 1.4f, 1.3f, -1.3f, 0.32f},
                    {s * 0.45f, 1.75f, -1.3f, 0.15f}}, FLESH, 5);
        }
        return b.build();
    }

    /**
     * One mesh of a mandible: the base when tip is false, the tip when true. pair and side come
     * from index in the same way as in createBodyLayer.
     */
    private static SuitMesh mandible(int index, boolean tip) {
        SuitMesh.Builder b = mesh();
        int pair = index / 2;
        int s = index % 2 == 0 ? -1 : 1;
        // These lengths must match the tip offsets in createBodyLayer, so the base cord ends at
        // the tip pivot.
        float len = pair == 0 ? 2.6f : pair == 1 ? 3.55f : 4.15f;
        if (!tip) {
            cord(b, new float[][]{
                    {0, -0.15f, 0.18f, 0.40f}, {s * 0.35f, len * 0.28f, -0.4f, 0.42f},
                    {s * 0.25f, len * 0.64f, -0.65f, 0.34f}, {0, len, -0.5f, 0.24f}},
                    pair == 2 ? SHADOW : FLESH, 7);
            if (pair < 2) {
                for (int i = 0; i < 4; i++) {
                    float y = 0.38f + i * (len - 0.60f) / 4f;
                    b.cone(s * 0.10f, y, -0.57f, s * 0.12f, y + 0.36f, -0.82f, 0.09f, 4, FLESH_LIGHT);
                }
            }
        } else {
            // The tip's own length (2.10, 2.75 or 2.70) is separate from len. The tip curls toward
            // -s and -z, ending at radius 0.025.
            float length = pair == 2 ? 2.70f : pair == 1 ? 2.75f : 2.10f;
            cord(b, new float[][]{{0, 0, 0, 0.25f}, {-s * 0.15f, length * 0.42f, -0.25f, 0.23f},
                    {-s * 0.42f, length * 0.85f, -0.55f, 0.15f}, {-s * 0.80f, length, -1.02f, 0.025f}},
                    pair == 2 ? SHADOW : FLESH_LIGHT, 7);
            if (pair < 2) {
                b.cone(-s * 0.42f, length * 0.84f, -0.55f, -s * 0.78f, length - 0.06f, -1.12f,
                        0.13f, 4, EDGE);
            }
        }
        return b.build();
    }

    /**
     * Upper arm in shoulder-local space. The core runs to y 9.2, just past the elbow pivot at 9.1,
     * so the segments overlap at the joint.
     */
    private static SuitMesh upperArm(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.45f, 0.1f, 2.65f, 2.2f}, {s * 0.32f, 2.6f, 0.05f, 2.32f, 2.2f},
                {s * 0.10f, 6.55f, 0f, 1.82f, 1.7f}, {0, 9.2f, 0f, 1.25f, 1.36f}}, HIDE);
        muscle(b, new float[][]{
                {s * 0.08f, 2.0f, -1.25f, 1.32f, 1.0f}, {s * 0.15f, 4.6f, -1.45f, 1.49f, 1.1f},
                {s * 0.05f, 7.4f, -0.85f, 0.70f, 0.75f}}, SINEW);
        mirroredArmor(b, s, new float[][]{
                {-2.65f, -0.90f, -1.20f}, {-0.60f, -2.20f, -2.00f}, {1.55f, -2.50f, -1.65f},
                {3.25f, -0.10f, -1.30f}, {3.55f, 2.70f, -0.70f}, {1.70f, 1.50f, -2.40f},
                {0.20f, 2.25f, -2.45f}, {-1.90f, 0.70f, -2.15f}}, 0.48f, BONE);
        mirroredArmor(b, s, new float[][]{
                {-0.75f, 1.10f, -2.05f}, {1.50f, 0.60f, -2.10f}, {3.10f, 2.65f, -1.20f},
                {3.35f, 4.75f, -0.15f}, {1.50f, 3.40f, -2.15f}, {0.25f, 4.00f, -2.25f},
                {-1.10f, 2.55f, -2.05f}}, 0.26f, EDGE);
        mirroredArmor(b, s, new float[][]{
                {0.85f, -1.30f, 1.35f}, {2.95f, 0.25f, 0.95f}, {2.80f, 3.70f, 0.40f},
                {0.60f, 2.30f, 2.10f}, {-0.55f, 0.20f, 1.90f}}, -0.24f, EDGE);
        // The shoulder spike reaches y -7.4 on the left side and -5.3 on the right, so the two
        // arms differ.
        float height = s > 0 ? 7.4f : 5.3f;
        cord(b, new float[][]{{s * 1.95f, 0.9f, 1.35f, 0.85f}, {s * 3.0f, -1.2f, 1.7f, 0.71f},
                {s * 3.15f, -4.0f, 1.25f, 0.43f}, {s * 2.3f, -height, 0.25f, 0.025f}}, BONE, 5);
        b.cone(s * 2.25f, 0.60f, -0.25f, s * 5.0f, -2.20f, -0.60f, 0.66f, 4, BONE);
        b.cone(s * 0.80f, -1.50f, 0.90f, s * 0.50f, -4.45f, 1.80f, 0.61f, 4, EDGE);
        b.cone(s * 2.15f, 2.85f, 0.15f, s * 4.15f, 4.15f, 0.85f, 0.50f, 4, EDGE);
        for (int i = 0; i < 3; i++) {
            cord(b, new float[][]{{s * (-0.50f + i * 0.58f), 3.0f, -1.7f, 0.085f},
                    {s * (-0.70f + i * 0.70f), 5.3f, -2.0f, 0.13f},
                    {s * (-0.45f + i * 0.55f), 7.7f, -1.4f, 0.05f}}, RIDGE, 4);
        }
        scar(b, s * 0.40f, -1.2f, -2.5f, s * 0.54f, 1.6f, 0.05f);
        scar(b, s * 1.1f, 0.5f, -2.53f, s * 0.6f, 0.4f, 0.04f);
        return b.build();
    }

    /**
     * Forearm in elbow-local space. The core reaches 9.2, past the wrist pivot at 8.8. The tendon
     * cords at the end are not multiplied by s.
     */
    private static SuitMesh forearm(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.30f, 0, 1.45f, 1.50f}, {s * 0.18f, 2.3f, 0.15f, 1.97f, 1.75f},
                {s * 0.12f, 5.55f, 0.05f, 1.45f, 1.3f}, {0, 9.2f, 0, 1.1f, 0.93f}}, HIDE);
        mirroredArmor(b, s, new float[][]{
                {-0.95f, 0.35f, -1.10f}, {0.65f, -1.8f, -1.1f}, {2.25f, 1.55f, -0.35f},
                {1.70f, 5.25f, -1.30f}, {0.45f, 8.70f, -1.15f}, {-0.60f, 6.70f, -1.58f},
                {-1.75f, 4.05f, -1.35f}}, 0.40f, BONE);
        mirroredArmor(b, s, new float[][]{
                {1.40f, 1.10f, -0.25f}, {2.65f, 2.65f, 0.40f}, {2.45f, 5.25f, 0.25f},
                {0.85f, 8.55f, -0.25f}, {1.40f, 5.00f, -1.10f}}, 0.18f, EDGE);
        cord(b, new float[][]{{s * 1.10f, 2.5f, 1.3f, 0.67f}, {s * 1.65f, 0.3f, 1.9f, 0.55f},
                {s * 1.45f, -3.55f, 2.8f, 0.025f}}, BONE, 5);
        b.cone(s * 1.90f, 3.35f, 0.15f, s * 3.85f, 0.35f, 0.75f, 0.51f, 4, BONE);
        b.cone(s * 1.60f, 5.15f, 0.40f, s * 3.0f, 3.25f, 1.10f, 0.40f, 4, EDGE);
        for (int i = 0; i < 3; i++) {
            cord(b, new float[][]{{-0.75f + i * 0.64f, 4.6f, -1.23f, 0.095f},
                    {-0.60f + i * 0.57f, 6.5f, -1.21f, 0.13f},
                    {-0.65f + i * 0.56f, 9.0f, -0.72f, 0.07f}}, SINEW, 4);
        }
        scar(b, s * 0.05f, 1.6f, -1.68f, s * 0.18f, 2.0f, 0.045f);
        scar(b, s * 0.23f, 3.6f, -1.75f, s * 0.58f, 0.50f, 0.04f);
        return b.build();
    }

    /**
     * Palm mesh in wrist-local space, without fingers, which have their own parts.
     */
    private static SuitMesh hand(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.35f, 0.1f, 1.0f, 0.83f}, {0, 1.1f, 0, 1.4f, 0.90f},
                {0, 2.6f, -0.10f, 1.25f, 0.74f}}, HIDE);
        for (int i = 0; i < 4; i++) {
            // x = -1.05 + i * 0.7 repeats the x of fingers 0 to 3 in createBodyLayer, so each
            // ridge and knuckle box lines up with a finger pivot.
            float x = -1.05f + i * 0.7f;
            cord(b, new float[][]{{x * 0.75f, 0.0f, -0.77f, 0.085f}, {x, 1.25f, -0.89f, 0.12f},
                    {x, 2.65f, -0.73f, 0.075f}}, RIDGE, 4);
            box(b, x, 2.25f, -0.68f, 0.56f, 0.67f, 0.48f, SHADOW);
        }
        return b.build();
    }

    /**
     * Finger 4 uses radius 0.34 and the others 0.27. The base core reaches y 1.6, near the tip
     * pivot at 1.55 (1.38 for finger 4).
     */
    private static SuitMesh finger(int finger, boolean tip) {
        SuitMesh.Builder b = mesh();
        float r = finger == 4 ? 0.34f : 0.27f;
        if (!tip) {
            muscle(b, new float[][]{{0, -0.08f, 0, r, 0.31f}, {0, 0.55f, -0.07f, r * 1.1f, 0.33f},
                    {0, 1.6f, 0, r * 0.9f, 0.26f}}, HIDE);
            box(b, 0, 0.28f, -0.20f, r * 1.5f, 0.42f, 0.24f, SINEW);
        } else {
            cord(b, new float[][]{{0, 0, 0, r * 0.88f}, {0, 0.9f, -0.25f, r * 0.81f},
                    {0, 1.35f, -0.52f, r * 0.52f}}, SHADOW, 5);
            cord(b, new float[][]{{0, 1.1f, -0.42f, r * 0.65f}, {0, 1.65f, -0.71f, r * 0.48f},
                    {0, 1.95f, -1.12f, 0.012f}}, EDGE, 4);
        }
        return b.build();
    }

    /**
     * Thigh in thigh-local space. The core reaches 10.6, past the knee pivot at 10.4.
     */
    private static SuitMesh thigh(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.6f, 0.1f, 2.25f, 2.05f}, {s * 0.08f, 2.9f, -0.12f, 2.3f, 2.1f},
                {s * 0.10f, 7.0f, 0.1f, 1.75f, 1.72f}, {0, 10.6f, 0, 1.38f, 1.45f}}, HIDE);
        muscle(b, new float[][]{
                {s * 0.25f, 1.0f, -1.2f, 1.55f, 1.1f}, {s * 0.32f, 4.35f, -1.55f, 1.61f, 1.0f},
                {s * 0.25f, 8.0f, -1.2f, 0.72f, 0.67f}}, SINEW);
        for (int i = 0; i < 4; i++) {
            cord(b, new float[][]{{s * (-0.8f + i * 0.53f), 1.2f, -1.48f, 0.10f},
                    {s * (-0.95f + i * 0.60f), 4.2f, -2.23f, 0.15f},
                    {s * (-0.55f + i * 0.37f), 8.75f, -1.3f, 0.07f}},
                    i % 2 == 0 ? RIDGE : SHADOW, 4);
        }
        mirroredArmor(b, s, new float[][]{
                {1.0f, 0.75f, -0.90f}, {2.6f, -0.25f, 0.20f}, {2.5f, 4.75f, 0.75f},
                {1.5f, 7.0f, -0.38f}, {1.95f, 3.4f, -1.2f}}, 0.18f, EDGE);
        mirroredArmor(b, s, new float[][]{
                {-0.95f, 8.65f, -1.20f}, {0f, 7.1f, -1.65f}, {1.15f, 9.0f, -1.05f},
                {0.65f, 11.4f, -1.15f}, {-0.65f, 11.15f, -1.38f}}, 0.28f, BONE);
        return b.build();
    }

    /**
     * Shin in knee-local space. The core reaches 9.5, past the ankle pivot at 9.3.
     */
    private static SuitMesh shin(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.30f, 0f, 1.50f, 1.48f}, {s * 0.13f, 2.8f, 0.45f, 1.90f, 1.65f},
                {s * 0.07f, 6.35f, 0.20f, 1.23f, 1.0f}, {0, 9.5f, 0f, 1.04f, 0.95f}}, HIDE);
        mirroredArmor(b, s, new float[][]{
                {-1.50f, 0.10f, -0.95f}, {-0.90f, -1.10f, -1.48f}, {0.55f, -1.75f, -1.28f},
                {1.80f, 0.50f, -0.82f}, {1.85f, 3.50f, -1.00f}, {0.90f, 7.00f, -1.03f},
                {1.10f, 9.40f, -0.95f}, {-0.20f, 8.60f, -1.50f}, {-1.00f, 6.10f, -1.18f}}, 0.40f, BONE);
        mirroredArmor(b, s, new float[][]{
                {1.55f, 2.10f, -0.15f}, {2.55f, 3.15f, 0.75f}, {1.75f, 6.15f, 0.60f},
                {0.85f, 8.55f, -0.25f}}, 0.15f, EDGE);
        b.cone(s * 1.80f, 2.75f, 0.45f, s * 2.60f, -1.30f, 1.30f, 0.63f, 4, BONE);
        b.cone(s * 1.25f, 6.30f, 0.45f, s * 2.30f, 4.35f, 1.10f, 0.43f, 4, EDGE);
        cord(b, new float[][]{{-s * 0.70f, 0.5f, 1.4f, 0.16f}, {-s * 0.65f, 4.0f, 1.8f, 0.22f},
                {-s * 0.50f, 8.8f, 0.75f, 0.12f}}, RIDGE, 4);
        scar(b, s * 0.20f, 1.0f, -1.67f, s * 0.25f, 2.4f, 0.05f);
        scar(b, s * 0.45f, 3.4f, -1.64f, -s * 0.40f, 0.9f, 0.043f);
        return b.build();
    }

    /**
     * Foot in ankle-local space: three toe cords with claw cones, spaced 0.93 apart, and one
     * mirrored plate.
     */
    private static SuitMesh foot(int s) {
        SuitMesh.Builder b = mesh();
        muscle(b, new float[][]{
                {0, -0.40f, 0f, 1.04f, 1.0f}, {0, 0.72f, -0.72f, 1.45f, 2.10f},
                {0, 1.75f, -0.80f, 1.48f, 2.10f}}, HIDE);
        for (int i = 0; i < 3; i++) {
            float x = -0.93f + i * 0.93f;
            cord(b, new float[][]{{x, 0.9f, -1.10f, 0.30f}, {x, 1.14f, -2.25f, 0.36f},
                    {x, 1.42f, -3.05f, 0.28f}}, SINEW, 5);
            b.cone(x, 1.22f, -2.80f, x, 1.77f, -4.0f, 0.30f, 4, BONE);
        }
        mirroredArmor(b, s, new float[][]{
                {-0.83f, -0.10f, -1.20f}, {0.40f, -0.55f, -1.37f}, {1.0f, 0.70f, -1.65f},
                {0.70f, 1.30f, -2.72f}, {-0.50f, 0.80f, -2.20f}}, 0.22f, EDGE);
        return b.build();
    }

    /**
     * One segment of a drape: a four-triangle panel folded to a ridge point, with a seam cord. The
     * tip segment (part 2) also gets a fringe.
     */
    private static SuitMesh drape(int index, int part) {
        SuitMesh.Builder b = mesh();
        // The centre drape (index 2) is widest at 2.5, its neighbours 1.8 and the outer two 2.1.
        float width = index == 2 ? 2.5f : index == 1 || index == 3 ? 1.8f : 2.1f;
        // Parts 0 and 1 are 5.73 long, a little more than the 5.7 and 5.6 pivot offsets of the
        // next segments, so adjacent segments overlap. The tip length is 4.4, 5.4, 6.4, 4.4 and
        // 5.4 for indexes 0 to 4.
        float length = part == 2 ? 4.4f + (index % 3) * 1.0f : 5.73f;
        // Half-widths narrow down the drape. For index 2, part 1: top = 2.5 × 0.87 = 2.175 and
        // bottom = 2.5 × 0.70 = 1.75.
        float top = width * (1.0f - part * 0.13f);
        float bottom = width * (0.85f - part * 0.15f);
        float fold = index % 2 == 0 ? 0.18f : -0.18f;
        float z = part * 0.025f;
        Vector3f a = v(-top, 0f, z);
        Vector3f c = v(top, 0f, z);
        Vector3f d = v(bottom, length, z + 0.13f);
        Vector3f e = v(-bottom, length, z + 0.13f);
        // The ridge sits at half length, pushed toward -z by 0.27 plus a fold of ±0.18 that
        // alternates with index. For index 2, part 1, that gives z = 0.025 - 0.27 - 0.18 = -0.425.
        Vector3f ridge = v(0f, length * 0.5f, z - 0.27f - fold);
        b.triangle(a, c, ridge, shade(CLOTH, 1.13f));
        b.triangle(c, d, ridge, CLOTH);
        b.triangle(d, e, ridge, shade(CLOTH, 0.80f));
        b.triangle(e, a, ridge, shade(CLOTH, 0.92f));
        // Three fringe triangles, each bottom wide, starting at x = -bottom, 0 and bottom. Their
        // hang of 1.25 + ((i + index) % 3) × 0.8 varies from drape to drape.
        if (part == 2) {
            for (int i = 0; i < 3; i++) {
                float x = -bottom + i * bottom;
                b.triangle(v(x, length, z + 0.13f), v(x + bottom, length, z + 0.13f),
                        v(x + bottom * 0.30f, length + 1.25f + ((i + index) % 3) * 0.80f, z + 0.20f),
                        i % 2 == 0 ? CLOTH : shade(CLOTH, 0.80f));
            }
        }
        // The seam uses CLOTH brightened by 1.4 with only three sides, so it reads as a thin light
        // stitch.
        cord(b, new float[][]{{-top * 0.65f, 0f, z - 0.02f, 0.035f},
                {-bottom * 0.55f, length * 0.70f, z - 0.05f, 0.042f},
                {-bottom * 0.75f, length, z + 0.10f, 0.028f}}, shade(CLOTH, 1.40f), 3);
        return b.build();
    }

    /**
     * Keyframe tracks for track(): pairs of {age, value} with ages rising. Sweep tracks end at 64,
     * slam at 76 and screech at 120, each returning to 0.
     */
    private static final float[] SWEEP_DRAPE_ROLL = {0.00f,0,24,-0.08f,34,0.27f,47,-0.09f,64,0};
    private static final float[] SLAM_DRAPE_PITCH = {0.00f,0,30,-0.12f,43,0.25f,55,-0.10f,76,0};
    private static final float[] SWEEP_CHEST_YAW = {0.00f,0,16,-0.34f,25,-0.61f,34,0.78f,43,0.62f,52,0.17f,64,0};
    private static final float[] SWEEP_CHEST_PITCH = {0.00f,0,25,-0.06f,35,0.20f,46,0.13f,64,0};
    private static final float[] SWEEP_PELVIS_YAW = {0.00f,0,23,-0.12f,32,0.24f,45,0.15f,64,0};
    private static final float[] SWEEP_SHOULDER_X = {0.00f,0,22,-1.06f,27,-1.18f,34,-1.05f,42,-0.70f,64,0};
    private static final float[] SWEEP_SHOULDER_Y = {0.00f,0,25,-0.70f,34,1.22f,43,0.87f,64,0};
    private static final float[] SWEEP_SHOULDER_Z = {0.00f,0,25,0.90f,34,0.18f,43,0.23f,64,0};
    private static final float[] SWEEP_ELBOW_PITCH = {0.00f,0,24,-0.73f,32,0.10f,40,-0.08f,52,-0.20f,64,0};
    private static final float[] SWEEP_WRIST_YAW = {0.00f,0,25,-0.30f,34,0.50f,46,0.20f,64,0};
    private static final float[] SWEEP_GUARD = {0.00f,0,15,1,40,1,64,0};
    private static final float[] SWEEP_RIGHT_THIGH = {0.00f,0,22,0.07f,34,0.16f,45,0.14f,64,0};
    private static final float[] SWEEP_LEFT_THIGH = {0.00f,0,23,-0.13f,34,-0.23f,46,-0.19f,64,0};
    private static final float[] SWEEP_HEAD_YAW = {0.00f,0,23,-0.20f,33,0.20f,46,0.10f,64,0};
    /**
     * The gather weight rises to 1 by age 29 and holds to 34. Impact stays 0 until 34, then
     * reaches 1 at 39.
     */
    private static final float[] SLAM_GATHER = {0.00f,0,12,0.30f,29,1,34,1,40,0.12f,53,0.07f,76,0};
    private static final float[] SLAM_IMPACT = {0.00f,0,34,0,39,1,44,0.90f,57,0.35f,76,0};
    /**
     * Inhale peaks at 32 and holds at 0.9 until 99. Open reaches 1 at 39 and holds until 99,
     * before both fall to 0 at 120.
     */
    private static final float[] SCREECH_INHALE = {0.00f,0,17,0.40f,32,1,40,0.90f,99,0.90f,120,0};
    private static final float[] SCREECH_OPEN = {0.00f,0,26,0.07f,39,1,99,1,111,0.20f,120,0};

    /**
     * The input is first passed through m_14036_ with 0 and 1. The cubic t²(3 − 2t) then maps 0 to
     * 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * Before the first key this returns the first value, and after the last key it returns the
     * last value. In between it eases from one key to the next. With SWEEP_GUARD, age 7.5 gives
     * 0.5, ages 15 to 40 give 1, and ages from 64 on give 0.
     */
    private static float track(float age, float[] keys) {
        if (age <= keys[0]) {
            return keys[1];
        }
        for (int i = 2; i < keys.length; i += 2) {
            if (age <= keys[i]) {
                // Key i - 2 starts the span and key i ends it. With SWEEP_DRAPE_ROLL at age 29,
                // the fraction is (29 − 24) / 10 = 0.5, smooth keeps 0.5, and the result is
                // halfway between -0.08 and 0.27, which is 0.095.
                return Mth.m_14179_(smooth((age - keys[i - 2]) / (keys[i] - keys[i - 2])),
                        keys[i - 1], keys[i + 1]);
            }
        }
        return keys[keys.length - 1];
    }

    /**
     * Adds strength-scaled angles to the part's current values rather than replacing them, so it
     * stacks on the idle pose.
     */
    private static void rotate(ModelPart part, float x, float y, float z, float strength) {
        part.f_104203_ += x * strength;
        part.f_104204_ += y * strength;
        part.f_104205_ += z * strength;
    }

    /**
     * Rebuilds the whole pose on each call from the boss state, time and look angles. Later steps
     * add onto earlier ones, so the order matters.
     */
    @Override
    public void m_6973_(VindicatorBoss e, float limbSwing, float limbSwingAmount,
            float time, float yaw, float pitch) {
        // Runs m_233569_ on every part before any value is written. The += steps below build on
        // whatever state this leaves, so this loop must stay first.
        for (ModelPart p : all) {
            p.m_233569_();
        }
        // partial is the part of time past e.f_19797_, held to 0..1, and is passed to actionAge
        // and the flinch term.
        float partial = Mth.m_14036_(time - e.f_19797_, 0f, 1f);
        float age = e.actionAge(partial);
        int action = e.action();
        // Fades an action in over its first 8 ticks of age and out over its last 12 before
        // VindicatorBoss.duration(action). At age 4 the weight is smooth(0.5) = 0.5. Action 0 is
        // always 0.
        float actionWeight = action == 0 ? 0f :
                smooth(age / 8.0f) * (1f - smooth((age - VindicatorBoss.duration(action) + 12f) / 12f));
        // Walk strength is cut to 8% while an action is at full weight. limbSwingAmount 0.5 gives
        // 0.675, and with an action weight of 0.5 that becomes 0.675 × 0.54 ≈ 0.365.
        float move = Mth.m_14036_(limbSwingAmount * 1.35f, 0f, 1f) * (1f - actionWeight * 0.92f);
        float step = limbSwing * 0.64f;
        float breath = Mth.m_14031_(time * 0.069f);
        float lateBreath = Mth.m_14031_(time * 0.069f - 0.65f);
        float idle = 1f - actionWeight;
        float stance = Mth.m_14031_(time * 0.019f);
        float sway = Mth.m_14031_(step);
        // Walking shifts the pelvis with the stride. When standing, a slow stance wave takes over,
        // scaled by (1 − move) and by idle.
        pelvis.f_104200_ += sway * 0.38f * move + stance * 0.14f * (1f - move) * idle;
        pelvis.f_104201_ += Math.abs(Mth.m_14031_(step)) * 0.38f * move + breath * 0.11f;
        pelvis.f_104204_ = sway * 0.065f * move + stance * 0.016f * idle;
        pelvis.f_104205_ = Mth.m_14031_(step) * 0.022f * move;
        // The forward lean of 0.13 (plus 0.07 when walking) applies only as far as idle allows.
        // Breath is added in any case.
        chest.f_104203_ = (0.13f + move * 0.07f) * idle + breath * 0.018f;
        chest.f_104204_ = -Mth.m_14031_(step - 0.35f) * 0.085f * move
                + Mth.m_14031_(time * 0.023f) * 0.025f * idle;
        // The chest rolls against 70% of the pelvis roll, which damps the side-to-side wobble up
        // the spine.
        chest.f_104205_ = -pelvis.f_104205_ * 0.70f;
        // The chest's f_233553_ and f_233555_ swell by 1% and 1.6% with breath, and the neck pitch
        // copies the breath a little later through lateBreath.
        chest.f_233553_ = 1f + breath * 0.010f;
        chest.f_233555_ = 1f + breath * 0.016f;
        neck.f_104203_ = -chest.f_104203_ * 0.68f + lateBreath * 0.018f;
        head.f_104205_ = Mth.m_14031_(time * 0.021f + 0.8f) * 0.026f * idle;
        // The look yaw in degrees is turned into radians, with 72% going to the head and 20% to
        // the neck. Yaw 30 gives about 0.377 for the head and 0.105 for the neck.
        head.f_104204_ = Mth.m_14036_(yaw, -48f, 48f) * 0.017453292f * 0.72f
                + (1f - actionWeight) * Mth.m_14031_(time * 0.025f) * 0.028f;
        neck.f_104204_ = Mth.m_14036_(yaw, -48f, 48f) * 0.017453292f * 0.20f;
        head.f_104203_ = Mth.m_14036_(pitch, -30f, 32f) * 0.017453292f * 0.62f + lateBreath * 0.010f;
        jaw.f_104203_ = 0.035f + Mth.m_14031_(time * 0.095f) * 0.018f;
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            // The left side is offset by π, so the legs and arms on the two sides move in opposite
            // phase.
            float stride = Mth.m_14031_(step + (i == 0 ? 0f : 3.1415927f));
            // lift is above zero only during half of each step, so only then does the knee bend
            // and the thigh rise.
            float lift = Math.max(0f, -Mth.m_14089_(step + (i == 0 ? 0f : 3.1415927f)));
            thigh[i].f_104203_ = stride * 0.58f * move - 0.035f;
            knee[i].f_104203_ = 0.10f + lift * 0.72f * move;
            thigh[i].f_104201_ -= lift * 0.40f * move;
            // The ankle takes back half of the knee bend, plus a small push while stride is
            // positive.
            ankle[i].f_104203_ = -0.045f - knee[i].f_104203_ * 0.50f + Math.max(0f, stride) * 0.17f * move;
            thigh[i].f_104205_ = -s * 0.024f;
            // Each shoulder swings against its own leg (the phase lags 0.35 behind stride), and a
            // slow idle wave is added.
            shoulder[i].f_104203_ = -0.12f - Mth.m_14031_(step + (i == 0 ? 0f : 3.1415927f) - 0.35f) * 0.30f * move
                    + Mth.m_14031_(time * 0.052f + i * 0.8f) * 0.022f * idle;
            shoulder[i].f_104205_ = -s * (0.055f + breath * 0.009f);
            shoulder[i].f_104204_ = s * 0.018f;
            elbow[i].f_104203_ = -0.24f - Math.max(0f, -stride) * 0.18f * move;
            wrist[i].f_104203_ = 0.13f + Mth.m_14031_(step - 0.8f + i * 3.1415927f) * 0.07f * move;
            wrist[i].f_104205_ = Mth.m_14031_(time * 0.037f + i) * 0.03f * idle;
            for (int f = 0; f < 5; f++) {
                fingers[i][f].f_104203_ = 0.13f + Mth.m_14031_(time * 0.054f + f * 0.65f + i * 0.8f) * 0.065f;
                // Fingers 0 to 3 fan out by (1.5 − f) × 0.033, giving 0.0495, 0.0165, -0.0165 and
                // -0.0495. Finger 4 swings wide by s × 0.90.
                fingers[i][f].f_104205_ = f == 4 ? s * 0.90f : (1.5f - f) * 0.033f;
                fingerTips[i][f].f_104203_ = 0.31f + Mth.m_14031_(time * 0.054f + f * 0.65f + i * 0.8f - 0.5f) * 0.02f;
            }
        }
        for (int i = 0; i < 6; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            int pair = i / 2;
            // Mandibles splay outward by their pair: 0.035, then 0.07, then 0.13. Pair 2 keeps a
            // fixed pitch of 0.03 while the other pairs waver.
            mandible[i].f_104205_ = -s * (pair == 0 ? 0.035f : pair == 1 ? 0.07f : 0.13f)
                    + Mth.m_14031_(time * 0.053f + i * 0.8f) * 0.025f;
            mandible[i].f_104203_ = pair == 2 ? 0.03f : -0.025f + Mth.m_14031_(time * 0.075f + i * 0.62f) * 0.02f;
            mandibleTip[i].f_104203_ = 0.07f + Mth.m_14031_(time * 0.065f + i * 0.66f - 0.45f) * 0.045f;
            mandibleTip[i].f_104205_ = s * 0.065f + Mth.m_14031_(time * 0.04f + i * 0.54f) * 0.015f;
        }
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                // Each lower segment lags the one above by 0.65 in phase and moves more (0.025 +
                // 0.015 j). Walking adds a stride-driven swing that also lags by drape index.
                drapes[i][j].f_104203_ = 0.025f + Mth.m_14031_(time * 0.046f + i * 0.72f - j * 0.65f)
                        * (0.025f + j * 0.015f) + move * (0.06f + Mth.m_14031_(step - i * 0.30f - j * 0.65f) * 0.09f);
                // The base roll (i − 2) × 0.017 tilts the drapes outward from the middle: -0.034
                // for index 0 and 0.034 for index 4.
                drapes[i][j].f_104205_ = (i - 2) * 0.017f + Mth.m_14031_(time * 0.038f + i * 0.8f - j * 0.45f) * 0.018f;
            }
        }
        // Action offsets are added on top of the idle and walk pose written above, not in place of
        // it.
        if (action == 1) {
            sweep(age);
        } else if (action == 2) {
            slam(age);
        } else if (action == 3) {
            screech(age, time);
        }
        // Runs after the built-in action offsets, so it sees the six mapped parts with those
        // offsets already applied.
        BossMotionTracks.apply(action, age, motionParts);
        // The slam reach pass runs after BossMotionTracks.apply, so it blends from whatever angles
        // that call left on the arms and spine.
        if (action == 2) {
            slamContact(age);
        }
        // The e.f_20916_ value less partial is divided by 10 and held to 0..1, then scaled by π
        // inside m_14031_. The chest leans back by the result and the head takes half of it with
        // the opposite sign.
        float flinch = Mth.m_14031_(Mth.m_14036_((e.f_20916_ - partial) / 10f, 0f, 1f) * 3.1415927f) * 0.065f;
        chest.f_104203_ -= flinch;
        head.f_104203_ += flinch * 0.5f;
        if (action == 1) {
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 3; j++) {
                    // Each lower segment reads the track 2 ticks later and is scaled by (j + 1) ×
                    // 0.32, so the tip rolls three times as hard as the top (0.96 against 0.32).
                    drapes[i][j].f_104205_ += track(age - j * 2, SWEEP_DRAPE_ROLL) * (j + 1) * 0.32f;
                }
            }
        }
        if (action == 2) {
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 3; j++) {
                    // Same lag and build-up as the sweep, using the pitch track with a factor of
                    // 0.30 per segment.
                    drapes[i][j].f_104203_ += track(age - j * 2, SLAM_DRAPE_PITCH) * (j + 1) * 0.30f;
                }
            }
        }
    }

    /** Pulls hands and feet toward fixed contact points while the slam lands. */
    private void slamContact(float age) {
        // The weight eases in over ages 30 to 38 and out over 44 to 56. Age 34 gives 0.5, ages 38
        // to 44 give 1, age 50 gives 0.5, and from 56 on it returns early.
        float w = smooth((age - 30f) / 8f) * (1f - smooth((age - 44f) / 12f));
        if (w <= 0f) {
            return;
        }
        // Drops the pelvis by 14 and moves it 10 along -f_104202_ at full weight. The chest pitch
        // is blended toward the fixed 1.134464, and its yaw is scaled away.
        pelvis.f_104201_ += 14f * w;
        pelvis.f_104202_ -= 10f * w;
        chest.f_104203_ = Mth.m_14179_(w, chest.f_104203_, 1.134464f);
        chest.f_104204_ *= 1f - w;
        // Builds the pelvis transform from its position and Z-Y-X rotation, then stacks the chest
        // on top and inverts it. Goals given in body_root space can then be turned into chest
        // space for the arms, which hang from the chest.
        Matrix4f hips = new Matrix4f().translate(pelvis.f_104200_, pelvis.f_104201_, pelvis.f_104202_)
                .rotateZYX(pelvis.f_104205_, pelvis.f_104204_, pelvis.f_104203_);
        Matrix4f torso = new Matrix4f(hips).translate(chest.f_104200_, chest.f_104201_, chest.f_104202_)
                .rotateZYX(chest.f_104205_, chest.f_104204_, chest.f_104203_).invert();
        // Inverted after torso copies it, so torso is built from the forward pelvis transform. The
        // inverted hips turns leg goals into pelvis space, where the thighs hang.
        hips.invert();
        for (int i = 0; i < 2; i++) {
            int side = i == 0 ? -1 : 1;
            // Each hand aims at a point in body_root space, with upper and lower arm lengths 9.1
            // and 8.8 matching the elbow and wrist offsets. side sets the bend hint for the arm.
            contactIK(shoulder[i], elbow[i], torso.transformPosition(
                    new Vector3f(side * 2.2f, 20f, -24f)), 9.1f, 8.8f, side, w);
            // Each foot aims at x = side × 2.7, y = 22.1 under the hip. The lengths 10.4 and 9.3
            // match the knee and ankle offsets, and side 0 selects the leg bend hint.
            contactIK(thigh[i], knee[i], hips.transformPosition(new Vector3f(side * 2.7f, 22.1f, 0f)),
                    10.4f, 9.3f, 0, w);
            // Blends the ankle pitch toward minus the summed thigh and knee pitch, cancelling the
            // leg's pitch at the foot. The wrist pitch fades out at the same time.
            ankle[i].f_104203_ = Mth.m_14179_(w, ankle[i].f_104203_,
                    -thigh[i].f_104203_ - knee[i].f_104203_);
            wrist[i].f_104203_ *= 1f - w;
        }
    }

    /**
     * Two-bone reach by the law of cosines. It places the middle joint, then aims the upper bone's
     * +y axis at it and the lower bone's +y axis at the goal. Both are blended by w, with a and b
     * as the bone lengths.
     */
    private static void contactIK(ModelPart upper, ModelPart lower,
            Vector3f goal, float a, float b, int side, float w) {
        Vector3f d = new Vector3f(goal).sub(upper.f_104200_, upper.f_104201_, upper.f_104202_);
        // The reach is held between 0.5 and just short of full length (a + b − 0.05), so a
        // triangle always exists and height below is real.
        float len = Mth.m_14036_(d.length(), 0.5f, a + b - 0.05f);
        d.normalize();
        // along is the distance from the upper pivot to the foot of the joint's perpendicular. For
        // a = 9.1, b = 8.8 and len = 12: along = (82.81 − 77.44 + 144) / 24 ≈ 6.224, and height =
        // √(82.81 − 38.74) ≈ 6.638.
        float along = (a * a - b * b + len * len) / (2f * len);
        float height = (float) Math.sqrt(Math.max(0f, a * a - along * along));
        // The bend hint is (±0.55, 0.2, 1) for arms and (0, 0.2, −1) for legs. Its component along
        // d is removed, so the joint bends in a plane that contains the reach line.
        Vector3f bend = new Vector3f(side * 0.55f, 0.2f, side == 0 ? -1f : 1f);
        bend.sub(new Vector3f(d).mul(bend.dot(d))).normalize();
        Vector3f elbow = new Vector3f(d).mul(along).add(bend.mul(height));
        // Bones extend along +y from their pivots, since every child offset in createBodyLayer is
        // in y. So the rotation from +y to the joint direction gives the upper bone's target
        // angles.
        Quaternionf q = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(elbow).normalize());
        Vector3f angles = q.getEulerAnglesZYX(new Vector3f());
        // The current and target angles go into m_14189_ in degrees (× 57.295776) with w, and the
        // result is turned back into radians before being set.
        upper.m_171327_(Mth.m_14189_(w, upper.f_104203_ * 57.295776f, angles.x * 57.295776f) * 0.017453292f,
                Mth.m_14189_(w, upper.f_104204_ * 57.295776f, angles.y * 57.295776f) * 0.017453292f,
                Mth.m_14189_(w, upper.f_104205_ * 57.295776f, angles.z * 57.295776f) * 0.017453292f);
        // The vector from the joint to the goal, still in the upper bone's parent space.
        Vector3f end = new Vector3f(goal).sub(upper.f_104200_, upper.f_104201_, upper.f_104202_).sub(elbow);
        // The conjugate of q (q itself is changed in place) turns that vector into the frame of
        // the upper bone at its full target rotation, which is the space the lower bone's angles
        // are measured in.
        q.conjugate().transform(end);
        angles = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), end.normalize()).getEulerAnglesZYX(angles);
        lower.m_171327_(Mth.m_14189_(w, lower.f_104203_ * 57.295776f, angles.x * 57.295776f) * 0.017453292f,
                Mth.m_14189_(w, lower.f_104204_ * 57.295776f, angles.y * 57.295776f) * 0.017453292f,
                Mth.m_14189_(w, lower.f_104205_ * 57.295776f, angles.z * 57.295776f) * 0.017453292f);
    }

    /**
     * Weapon sweep: the right arm (index 0) follows the swing tracks, and the spine twists with
     * it.
     */
    private void sweep(float t) {
        chest.f_104204_ += track(t, SWEEP_CHEST_YAW);
        chest.f_104203_ += track(t, SWEEP_CHEST_PITCH);
        pelvis.f_104204_ += track(t, SWEEP_PELVIS_YAW);
        rotate(shoulder[0], track(t, SWEEP_SHOULDER_X), track(t, SWEEP_SHOULDER_Y), track(t, SWEEP_SHOULDER_Z), 1f);
        elbow[0].f_104203_ += track(t, SWEEP_ELBOW_PITCH);
        wrist[0].f_104204_ += track(t, SWEEP_WRIST_YAW);
        // The guard weight holds the left arm (index 1) in a fixed raised pose. It reaches 1 by
        // age 15 and releases between 40 and 64.
        float guard = track(t, SWEEP_GUARD);
        rotate(shoulder[1], -0.55f, -0.28f, -0.26f, guard);
        elbow[1].f_104203_ -= 0.90f * guard;
        thigh[0].f_104203_ += track(t, SWEEP_RIGHT_THIGH);
        thigh[1].f_104203_ += track(t, SWEEP_LEFT_THIGH);
        // The head yaw is subtracted, so the head turns against the chest twist.
        head.f_104204_ -= track(t, SWEEP_HEAD_YAW);
        for (int f = 0; f < 5; f++) {
            fingers[0][f].f_104203_ -= guard * 0.14f;
            fingerTips[0][f].f_104203_ += guard * 0.15f;
        }
    }

    /**
     * Both arms raise while gathering and come down on impact; the legs bend only on impact.
     */
    private void slam(float t) {
        float gather = track(t, SLAM_GATHER);
        float impact = track(t, SLAM_IMPACT);
        chest.f_104203_ += -0.16f * gather + 0.64f * impact;
        pelvis.f_104201_ += 0.75f * impact - 0.18f * gather;
        head.f_104203_ += 0.13f * gather - 0.24f * impact;
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            // At age 34, gather is 1 and impact 0. Each shoulder then pitches by -2.47, each elbow
            // by -0.53, and the chest by -0.16.
            shoulder[i].f_104203_ -= 2.47f * gather + 1.02f * impact;
            shoulder[i].f_104205_ -= s * (0.20f * gather + 0.12f * impact);
            shoulder[i].f_104204_ += s * (0.14f * gather + 0.08f * impact);
            elbow[i].f_104203_ -= 0.53f * gather + 0.03f * impact;
            wrist[i].f_104203_ -= 0.18f * gather - 0.15f * impact;
            thigh[i].f_104203_ -= 0.24f * impact;
            knee[i].f_104203_ += 0.34f * impact;
            ankle[i].f_104203_ -= 0.12f * impact;
            for (int f = 0; f < 5; f++) {
                fingers[i][f].f_104203_ += 0.40f * gather + 0.27f * impact;
                fingerTips[i][f].f_104203_ += 0.65f * gather + 0.46f * impact;
            }
        }
    }

    /**
     * Screech: the chest, neck and head tilt back with inhale, while the jaw, mandibles and
     * fingers spread with open.
     */
    private void screech(float t, float time) {
        float inhale = track(t, SCREECH_INHALE);
        float open = track(t, SCREECH_OPEN);
        // The tremor runs only for ages 40 to just under 100, with amplitude 0.015. Outside that
        // window it is exactly zero.
        float vibration = t >= 40f && t < 100f ? Mth.m_14031_(time * 2.8f) * 0.015f : 0f;
        chest.f_104203_ -= inhale * 0.095f;
        chest.f_104205_ += vibration * 0.5f;
        head.f_104203_ -= inhale * 0.30f - vibration;
        neck.f_104203_ -= inhale * 0.065f;
        // At full open the jaw adds 0.69 ± 0.03 of pitch, since the tremor term is doubled here.
        jaw.f_104203_ += open * (0.69f + vibration * 2.0f);
        pelvis.f_104201_ -= 0.18f * inhale;
        for (int i = 0; i < 2; i++) {
            int s = i == 0 ? -1 : 1;
            shoulder[i].f_104205_ -= s * inhale * 0.36f;
            shoulder[i].f_104203_ -= inhale * 0.12f;
            elbow[i].f_104203_ -= inhale * 0.25f;
            wrist[i].f_104205_ += s * inhale * 0.18f;
            for (int f = 0; f < 5; f++) {
                fingers[i][f].f_104203_ -= open * 0.19f;
                fingerTips[i][f].f_104203_ -= open * 0.08f;
                fingers[i][f].f_104205_ += (1.5f - f) * 0.035f * open;
            }
        }
        for (int i = 0; i < 6; i++) {
            int s = i % 2 == 0 ? -1 : 1;
            // Mandible spread per pair: 0.40 for pair 0, 0.58 for pair 1 and 0.24 for pair 2. Pair
            // 2 also barely dips (0.04 against 0.18).
            float spread = i < 2 ? 0.40f : i < 4 ? 0.58f : 0.24f;
            mandible[i].f_104205_ -= s * spread * open;
            mandible[i].f_104203_ -= open * (i < 4 ? 0.18f : 0.04f);
            mandibleTip[i].f_104203_ += open * (0.17f + Mth.m_14031_(time * 0.25f + i) * 0.05f);
            mandibleTip[i].f_104205_ += s * open * 0.12f;
        }
        // The drapes ripple only as far as open allows. Each lower segment lags by 0.75 in phase
        // and moves more.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                drapes[i][j].f_104203_ += open * Mth.m_14031_(time * 0.19f - i * 0.50f - j * 0.75f)
                        * (0.015f + j * 0.017f);
            }
        }
    }
}
