/*
 * Loads a cloak model from a JSON resource into one shared static Asset of bones, named poses and
 * keyframe loops, then draws it either attached to a player's body or standing free in the world.
 * Each render first calls pose on one of two instances. pose copies the idle pose into that
 * instance's current array, lerps it toward weighted target poses and adds looped rotation
 * offsets. draw then walks the bone tree from its roots, applying pivot, rotation and scale per
 * bone. The asset loads lazily through prepare, which pose calls, so pose must run before anything
 * reads asset.
 */
package com.ralriren.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Runtime evaluator for resources/models/entity/ninja_cloak.json. */
public final class NinjaBlockbenchCloak {
    private static final ResourceLocation MODEL =
            new ResourceLocation("ralriren", "models/entity/ninja_cloak.json");
    /**
     * Each instance owns its own current buffer, so posing the detached cloak never overwrites the
     * worn cloak's per-bone values.
     */
    private static final NinjaBlockbenchCloak WORN = new NinjaBlockbenchCloak();
    private static final NinjaBlockbenchCloak DETACHED = new NinjaBlockbenchCloak();
    /**
     * Shared by both instances and null until the first reload; a failed read throws before
     * assignment, so the previous asset stays in place.
     */
    private static Asset asset;

    /**
     * Per-bone working transform of 9 floats in the r, s, t order used by poses: rotation in
     * degrees at 0-2, scale at 3-5, and translation at 6-8, which bone divides by 16. It starts
     * empty so the first pose call sizes it.
     */
    private float[][] current = new float[0][];

    private NinjaBlockbenchCloak() {
    }

    /**
     * Vertices hold 8 floats per vertex (position, normal, uv), parent is -1 for a root, and
     * children lists the later bones whose parent is this index.
     */
    private record Bone(String name, int parent, float[] pivot, float[] rotation, float[] vertices, int[] children) {
    }

    /**
     * Each frame is [time, x, y, z], where x, y and z are rotation offsets added to bone rotation.
     */
    private record Track(int bone, float[][] frames) {
    }

    private record Loop(float length, Track[] tracks) {
    }

    private record Asset(ResourceLocation texture, Bone[] bones, Map<String, float[][]> poses, Map<String, Loop> loops) {
    }

    public static void reload(ResourceManager resources) {
        asset = read(resources);
        int vertices = 0;
        for (Bone bone : asset.bones) {
            // Divides by 8 floats per vertex, so the logged count is vertices, not floats.
            vertices += bone.vertices.length / 8;
        }
        LogUtils.getLogger().info(
                "[NINJA_BLOCKBENCH_CLOAK] Loaded {} bones and {} vertices from editable model",
                asset.bones.length, vertices);
    }

    public static void prepare() {
        if (asset == null) {
            // Loads on first use from the client's resource manager if reload has not run yet.
            reload(Minecraft.m_91087_().m_91098_());
        }
    }

    private static Asset read(ResourceManager resources) {
        try (InputStreamReader in = new InputStreamReader(
                resources.m_215595_(MODEL), StandardCharsets.UTF_8)) {
            JsonObject root = GsonHelper.m_13859_(in);
            if (GsonHelper.m_13927_(root, "format") != 1) {
                throw new IOException("Unsupported cloak export format");
            }

            JsonArray list = root.getAsJsonArray("bones");
            // Accepts between 1 and 64 bones.
            if (list.isEmpty() || list.size() > 64) {
                throw new IOException("Invalid cloak bone count");
            }
            Bone[] bones = new Bone[list.size()];
            for (int index = 0; index < bones.length; index++) {
                JsonObject item = list.get(index).getAsJsonObject();
                int parent = GsonHelper.m_13927_(item, "parent");
                // A parent must come earlier in the list, and only -1 marks a root, so bone 0 is
                // always a root and the tree has no cycles; draw relies on this to start only from
                // roots.
                if (parent >= index || parent < -1) {
                    throw new IOException("Cloak bones must be in parent order");
                }
                float[] vertices = array(item.getAsJsonArray("vertices"), -1);
                // A multiple of 32 is whole quads of 4 vertices at 8 floats each; for example, 64
                // floats make two quads. An array size of -1 accepts any length.
                if (vertices.length > 100_000 || vertices.length % 32 != 0) {
                    throw new IOException("Invalid cloak panel vertices");
                }
                // The first pass counts children so the array can be sized exactly, and the second
                // pass fills it. Only later bones are scanned, because the parent check rules out
                // earlier children.
                int children = 0;
                for (int next = index + 1; next < bones.length; next++) {
                    if (list.get(next).getAsJsonObject().get("parent").getAsInt() == index) {
                        children++;
                    }
                }
                int[] childList = new int[children];
                int written = 0;
                for (int next = index + 1; next < bones.length; next++) {
                    if (list.get(next).getAsJsonObject().get("parent").getAsInt() == index) {
                        childList[written++] = next;
                    }
                }
                bones[index] = new Bone(GsonHelper.m_13906_(item, "name"), parent,
                        array(item.getAsJsonArray("pivot"), 3),
                        array(item.getAsJsonArray("rotation"), 3), vertices, childList);
            }

            Map<String, float[][]> poses = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("poses").entrySet()) {
                JsonArray values = entry.getValue().getAsJsonArray();
                if (values.size() != bones.length) {
                    throw new IOException("Cloak pose bone count mismatch");
                }
                // Rows are laid out as rotation 0-2, scale 3-5 and translation 6-8, the same
                // layout current uses, so blend can lerp index by index.
                float[][] pose = new float[bones.length][9];
                for (int index = 0; index < bones.length; index++) {
                    JsonObject value = values.get(index).getAsJsonObject();
                    System.arraycopy(array(value.getAsJsonArray("r"), 3), 0, pose[index], 0, 3);
                    System.arraycopy(array(value.getAsJsonArray("s"), 3), 0, pose[index], 3, 3);
                    System.arraycopy(array(value.getAsJsonArray("t"), 3), 0, pose[index], 6, 3);
                }
                poses.put(entry.getKey(), pose);
            }
            // pose reads idle and blend looks up each of the other four by name, so rejecting a
            // missing one here prevents a null target at render time.
            for (String required : new String[]{"idle", "chains", "wrap", "flight", "camouflage"}) {
                if (!poses.containsKey(required)) {
                    throw new IOException("Missing cloak pose: " + required);
                }
            }

            Map<String, Loop> loops = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("loops").entrySet()) {
                JsonObject item = entry.getValue().getAsJsonObject();
                float length = GsonHelper.m_13915_(item, "length");
                // The length is later used as a modulus, so zero, negative or NaN values are
                // rejected.
                if (!Float.isFinite(length) || length <= 0.0F) {
                    throw new IOException("Invalid cloak loop length");
                }
                JsonArray tracks = item.getAsJsonArray("tracks");
                Track[] parsed = new Track[tracks.size()];
                for (int trackIndex = 0; trackIndex < parsed.length; trackIndex++) {
                    JsonObject trackJson = tracks.get(trackIndex).getAsJsonObject();
                    int bone = GsonHelper.m_13927_(trackJson, "bone");
                    if (bone < 0 || bone >= bones.length) {
                        throw new IOException("Invalid cloak track bone");
                    }
                    JsonArray frames = trackJson.getAsJsonArray("frames");
                    float[][] keys = new float[frames.size()][];
                    for (int frame = 0; frame < keys.length; frame++) {
                        keys[frame] = array(frames.get(frame).getAsJsonArray(), 4);
                        // Frames must be in non-decreasing time order; equal times are allowed.
                        // loop's forward scan depends on this ordering.
                        if (frame > 0 && keys[frame][0] < keys[frame - 1][0]) {
                            throw new IOException("Unsorted cloak track");
                        }
                    }
                    parsed[trackIndex] = new Track(bone, keys);
                }
                loops.put(entry.getKey(), new Loop(length, parsed));
            }

            return new Asset(new ResourceLocation(GsonHelper.m_13906_(root, "texture")),
                    bones, Map.copyOf(poses), Map.copyOf(loops));
        } catch (IOException | RuntimeException error) {
            throw new IllegalStateException("Cannot load Blockbench Ninja cloak", error);
        }
    }

    private static float[] array(JsonArray values, int expected) throws IOException {
        // A negative expected value skips the length check but still rejects a missing array and
        // non-finite numbers.
        if (values == null || expected >= 0 && values.size() != expected) {
            throw new IOException("Invalid cloak transform");
        }
        float[] out = new float[values.size()];
        for (int index = 0; index < out.length; index++) {
            out[index] = values.get(index).getAsFloat();
            if (!Float.isFinite(out[index])) {
                throw new IOException("Non-finite cloak data");
            }
        }
        return out;
    }

    private void pose(float chains, float wrap, float flight, float camo, float move, float age) {
        prepare();
        if (current.length != asset.bones.length) {
            current = new float[asset.bones.length][9];
        }
        float[][] idle = asset.poses.get("idle");
        for (int index = 0; index < current.length; index++) {
            System.arraycopy(idle[index], 0, current[index], 0, 9);
        }

        // Each blend lerps from the accumulated result, so later blends override earlier ones, and
        // flight suppresses the rest. Example: chains 1, wrap 0.5, flight 0 gives a chains weight
        // of 0.5, then lerps halfway from that toward wrap.
        blend("chains", chains * (1.0F - wrap) * (1.0F - flight));
        blend("wrap", wrap * (1.0F - flight));
        blend("flight", flight);
        blend("camouflage", camo * (1.0F - flight));

        // The loop clock advances one unit per 20 units of age.
        float time = age / 20.0F;
        // Loops add only rotation offsets on top of the blended pose; walk and flight are optional
        // and skipped if absent.
        loop("idle", time, (1.0F - move) * (1.0F - flight));
        loop("walk", time, move * (1.0F - flight) * (1.0F - wrap * 0.7F));
        loop("flight", time, flight);
    }

    private void blend(String name, float weight) {
        // The weight is clamped to 0..1 first, so products above 1 or below 0 cannot overshoot the
        // target pose.
        weight = Mth.m_14036_(weight, 0.0F, 1.0F);
        if (weight <= 0.0F) {
            return;
        }
        float[][] target = asset.poses.get(name);
        for (int bone = 0; bone < current.length; bone++) {
            for (int axis = 0; axis < 9; axis++) {
                current[bone][axis] = Mth.m_14179_(weight, current[bone][axis], target[bone][axis]);
            }
        }
    }

    private void loop(String name, float time, float weight) {
        if (weight <= 0.0F) {
            return;
        }
        Loop loop = asset.loops.get(name);
        if (loop == null) {
            return;
        }
        // Example with frames at 0 (offset 0) and 1 (offset 10) in a loop of length 2: time 2.25
        // gives t 0.25, so f is 0.25 and the offset added is 2.5 × weight.
        float t = time % loop.length;
        for (Track track : loop.tracks) {
            float[][] frames = track.frames;
            if (frames.length == 0) {
                continue;
            }
            float[] from = frames[0];
            float[] to = from;
            // This scans for the first frame at or after t. Past the last frame, from equals to,
            // so the last frame holds; before the first, the clamp on f pins it to frame 0.
            for (int index = 1; index < frames.length; index++) {
                to = frames[index];
                if (t <= to[0]) {
                    break;
                }
                from = to;
            }
            float f = from == to ? 0.0F
                    : Mth.m_14036_((t - from[0]) / Math.max(0.0001F, to[0] - from[0]), 0.0F, 1.0F);
            for (int axis = 0; axis < 3; axis++) {
                current[track.bone][axis] += Mth.m_14179_(f, from[axis + 1], to[axis + 1]) * weight;
            }
        }
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
            AbstractClientPlayer player, SpawnSuitModel model, float movement, float age,
            float growth, float flight, float camo, float gather, float absorbed, Vector3f grip) {
        float wrap = model.cloakMode;
        // A nearly full wrap is cut to 35% while the body is not concealed and flight and camo are
        // low; for example, 0.9 becomes 0.315. Camo then raises wrap back to at least its own
        // value.
        if (!model.bodyConcealed && wrap > 0.85F && flight < 0.10F && camo < 0.10F) {
            wrap *= 0.35F;
        }
        wrap = Math.max(wrap, camo);
        WORN.pose(model.chainsMode, wrap, flight, camo,
                Mth.m_14036_(movement, 0.0F, 1.0F), age);
        for (int index = 0; index < asset.bones.length; index++) {
            String name = asset.bones[index].name;
            float[] item = WORN.current[index];
            // Shoulder bones follow a fraction of the arm part's angles, converted from radians to
            // degrees by 57.295776, and fade out as wrap or flight rise.
            if (name.equals("shoulder_left") || name.equals("shoulder_right")) {
                ModelPart arm = name.endsWith("left") ? model.f_102812_ : model.f_102811_;
                float free = (1.0F - wrap) * (1.0F - flight);
                item[0] += arm.f_104203_ * 57.295776F * 0.18F * free;
                item[2] += arm.f_104205_ * 57.295776F * 0.18F * free;
            }
            if (name.equals("back_left") || name.equals("back_center") || name.equals("back_right")
                    || name.startsWith("side_") && !name.contains("tip")) {
                // Back and non-tip side panels counter the body part's angle and shorten their
                // vertical scale (index 4) by 13% while m_6047_ is true; flight reduces both
                // effects.
                item[0] -= model.f_102810_.f_104203_ * 57.295776F * 0.55F * (1.0F - flight);
                item[4] *= 1.0F - (player.m_6047_() ? 0.13F : 0.0F) * (1.0F - flight);
            }
            if (name.startsWith("veil_")) {
                item[4] *= 1.0F - (player.m_6047_() ? 0.15F : 0.0F);
            }
        }

        pose.m_85836_();
        // Example: growth 1, gather 0.5, absorbed 0 gives a scale of 0.5.
        float shrink = growth * (1.0F - gather) * (1.0F - absorbed);
        if (gather > 0.0F) {
            float pull = smooth(gather);
            pose.m_252880_(grip.x() / 16.0F * pull, grip.y() / 16.0F * pull,
                    grip.z() / 16.0F * pull);
            // Spins through 720 degrees as gather goes from 0 to 1 while sliding toward grip,
            // which is given in units of 1/16.
            pose.m_252781_(Axis.f_252436_.m_252977_(gather * 720.0F));
        }
        if (absorbed > 0.0F) {
            pose.m_252880_(0.0F, absorbed * 0.28F, 0.0F);
            pose.m_252781_(Axis.f_252436_.m_252977_(absorbed * 1080.0F));
            // The sine term swells the scale by up to 40% mid-absorb; at absorbed 0.5 with growth
            // 1, this gives 0.5 × 1.4 = 0.7.
            shrink *= 1.0F + 0.4F * Mth.m_14031_(absorbed * 3.1415927F);
        }
        // The body part transform is applied after the gather and absorb moves, so those moves
        // happen in the space outside the body.
        model.f_102810_.m_104299_(pose);
        pose.m_85841_(shrink, shrink, shrink);
        WORN.draw(pose, buffers.m_6299_(RenderType.m_110458_(asset.texture)),
                light, overlay);
        pose.m_85849_();
    }

    public static void ambush(PoseStack pose, MultiBufferSource buffers, int light,
            Player owner, Vec3 center, float width, float height, float age, float wrap) {
        // A fixed move of 0.25 mixes 75% of the idle loop with 25% of the walk loop, and wrap is
        // eased by smooth.
        DETACHED.pose(0.0F, smooth(wrap), 0.0F, 0.0F, 0.25F, age);
        pose.m_85836_();
        pose.m_85837_(center.f_82479_, center.f_82480_ + height * 0.44F, center.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 3.80F * wrap));
        float wide = Math.max(0.72F, width * 1.35F);
        float tall = height / 1.65F;
        // Width is floored at 0.72, and the negative y scale flips the model upside down around
        // the lifted center.
        pose.m_85841_(wide, -tall, wide);
        DETACHED.draw(pose, buffers.m_6299_(RenderType.m_110458_(asset.texture)),
                light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    private void draw(PoseStack pose, VertexConsumer out, int light, int overlay) {
        for (int index = 0; index < asset.bones.length; index++) {
            // Only roots start a walk; every other bone is reached through its parent's children
            // list inside the parent's transform.
            if (asset.bones[index].parent < 0) {
                bone(index, pose, out, light, overlay);
            }
        }
    }

    private void bone(int index, PoseStack pose, VertexConsumer out, int light, int overlay) {
        Bone bone = asset.bones[index];
        float[] t = current[index];
        // A bone with near-zero scale returns before its push and its recursion, so its whole
        // subtree is hidden.
        if (Math.abs(t[3]) + Math.abs(t[4]) + Math.abs(t[5]) < 0.0001F) {
            return;
        }
        pose.m_85836_();
        // Vertices are drawn relative to the translated pivot, since no inverse pivot translation
        // follows.
        pose.m_252880_((bone.pivot[0] + t[6]) / 16.0F,
                (bone.pivot[1] + t[7]) / 16.0F,
                (bone.pivot[2] + t[8]) / 16.0F);
        float rz = bone.rotation[2] + t[2];
        float ry = bone.rotation[1] + t[1];
        float rx = bone.rotation[0] + t[0];
        // Rotations apply in Z, Y, X order, and zero angles are skipped.
        if (rz != 0.0F) pose.m_252781_(Axis.f_252403_.m_252977_(rz));
        if (ry != 0.0F) pose.m_252781_(Axis.f_252436_.m_252977_(ry));
        if (rx != 0.0F) pose.m_252781_(Axis.f_252529_.m_252977_(rx));
        pose.m_85841_(t[3], t[4], t[5]);

        float[] v = bone.vertices;
        for (int i = 0; i < v.length; i += 8) {
            // Positions are divided by 16, color is opaque white, and normals go through the
            // pose's normal matrix.
            out.m_252986_(pose.m_85850_().m_252922_(), v[i] / 16.0F, v[i + 1] / 16.0F,
                            v[i + 2] / 16.0F)
                    .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(v[i + 6], v[i + 7])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), v[i + 3], v[i + 4], v[i + 5])
                    .m_5752_();
        }
        // Children draw before the pop, so they inherit this bone's translation, rotation and
        // scale.
        for (int child : bone.children) {
            bone(child, pose, out, light, overlay);
        }
        pose.m_85849_();
    }

    private static float smooth(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep of the clamped input: 0.25 gives 0.15625, 0.5 gives 0.5, and 1 gives 1.
        return t * t * (3.0F - 2.0F * t);
    }
}
