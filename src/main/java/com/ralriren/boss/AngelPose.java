/*
 * Computes where the angel boss's right palm sits in the world for the current animation frame. A
 * static initializer reads a JSON rig. For the six bones on the chain from body root to right
 * wrist it keeps the rest pivots and rotations, and for each clip id it keeps the keyframe tracks
 * named "bone:p" or "bone:r". rightPalm picks the clip matching the boss's current action and
 * folds translate and rotate steps down the chain into a thread-local matrix. It transforms a
 * point just above the wrist, then turns that point by body yaw and places it relative to the
 * entity position.
 */
package com.ralriren.boss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class AngelPose {
    /**
     * Order is parent to child: each bone's transform is applied on top of the previous one, and
     * BONES shares these indices.
     */
    private static final String[] PATH = {
            "body_root", "pelvis", "chest", "right_shoulder", "right_elbow", "right_wrist"
    };
    private record Track(float[] times, float[][] values) {
        /**
         * Picks the first key whose time is not below age and blends from the key before it. For
         * times {0,5,10} at age 7, end stops at 2 and begin is 1. The span is 5, so the weight is
         * 0.4, eased to 0.4*0.4*(3-0.8)=0.352. At or before the first key the weight is 0 and the
         * first value is returned; past the last key the clamp gives 1 and the last value.
         */
        float value(float age, int axis) {
            int end = 0;
            while (end < times.length - 1 && age > times[end]) end++;
            int begin = Math.max(0, end - 1);
            float span = times[end] - times[begin];
            float weight = begin == end ? 0F : Mth.m_14036_((age - times[begin]) / span, 0F, 1F);
            // longer spans are eased with smoothstep
            if (span > 1.001F) weight = weight * weight * (3F - 2F * weight);
            // Spans of about one time unit or less keep a plain linear weight.
            return Mth.m_14179_(weight, values[begin][axis], values[end][axis]);
        }
    }

    /**
     * Pivot is in sixteenths of a block and rotation in degrees, per the /16 and pi/180 scaling in
     * rightPalm.
     */
    private record Bone(float[] pivot, float[] rotation) {}

    private static final Bone[] BONES = new Bone[PATH.length];
    /**
     * Keyed by the integer form of each JSON clip name and looked up with boss.action(); each
     * inner map holds only tracks for PATH bones.
     */
    private static final Map<Integer, Map<String, Track>> CLIPS = new HashMap<>();
    /**
     * Scratch objects per thread so that concurrent callers never share them; rightPalm resets the
     * matrix to identity on every call.
     */
    private static final ThreadLocal<Matrix4f> MATRIX = ThreadLocal.withInitial(Matrix4f::new);
    private static final ThreadLocal<Vector3f> POINT = ThreadLocal.withInitial(Vector3f::new);

    static {
        // A missing resource, bad JSON or a missing field ends up wrapped in
        // ExceptionInInitializerError, so AngelPose fails to load at all.
        try (InputStream in = AngelPose.class.getResourceAsStream("/assets/ralriren/models/entity/angel-pose.json")) {
            if (in == null) {
                throw new IllegalStateException("Missing authored Angel attachment rig");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : data.getAsJsonArray("bones")) {
                JsonObject bone = element.getAsJsonObject();
                String name = bone.get("name").getAsString();
                for (int i = 0; i < PATH.length; i++) {
                    if (PATH[i].equals(name)) {
                        // If the JSON lists a bone name twice, the later entry overwrites the
                        // earlier one.
                        BONES[i] = new Bone(vector(bone.getAsJsonArray("pivot")), vector(bone.getAsJsonArray("rotation")));
                    }
                }
            }
            for (Map.Entry<String, JsonElement> clip : data.getAsJsonObject("clips").entrySet()) {
                Map<String, Track> tracks = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : clip.getValue().getAsJsonObject().getAsJsonObject("tracks").entrySet()) {
                    boolean relevant = false;
                    for (String name : PATH) {
                        // Matching the ":" separator keeps a bone like "chest" from claiming
                        // tracks of a differently named bone that merely starts with "chest".
                        if (entry.getKey().startsWith(name + ":")) {
                            relevant = true;
                            break;
                        }
                    }
                    if (relevant) {
                        JsonArray keys = entry.getValue().getAsJsonArray();
                        float[] times = new float[keys.size()];
                        float[][] values = new float[keys.size()][];
                        for (int i = 0; i < keys.size(); i++) {
                            JsonArray key = keys.get(i).getAsJsonArray();
                            times[i] = key.get(0).getAsFloat();
                            values[i] = vector(key.get(1).getAsJsonArray());
                        }
                        tracks.put(entry.getKey(), new Track(times, values));
                    }
                }
                // A clip name that is not an integer throws NumberFormatException here and aborts
                // initialization.
                CLIPS.put(Integer.parseInt(clip.getKey()), tracks);
            }
            // Guarantees that every PATH bone was found, so rightPalm can index BONES without null
            // checks.
            for (Bone bone : BONES) Objects.requireNonNull(bone, "Incomplete Angel palm attachment path");
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    private AngelPose() {
    }

    private static float[] vector(JsonArray array) {
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    /**
     * Returns a zero offset when the action has no clip or the clip has no track for this bone and
     * channel, leaving the bone at its rest value.
     */
    private static float channel(Map<String, Track> clips, String name, char channel, float age, int axis) {
        if (clips == null) return 0F;
        Track track = clips.get(name + ":" + channel);
        return track == null ? 0F : track.value(age, axis);
    }

    public static Vec3 rightPalm(AngelBoss boss, float partial) {
        float age = boss.actionAge(partial);
        Map<String, Track> clip = CLIPS.get(boss.action());
        Matrix4f matrix = MATRIX.get().identity();
        // walk the bone chain from the body root down to the right wrist
        for (int i = 0; i < PATH.length; i++) {
            Bone bone = BONES[i];
            String name = PATH[i];
            // Rest pivot plus the animated offset, converted from sixteenths to blocks.
            matrix.translate((bone.pivot[0] + channel(clip, name, 'p', age, 0)) / 16F,
                    (bone.pivot[1] + channel(clip, name, 'p', age, 1)) / 16F,
                    (bone.pivot[2] + channel(clip, name, 'p', age, 2)) / 16F);
            // Rest rotation plus the animated offset, converted from degrees to radians; rotateZYX
            // takes the Z angle first.
            matrix.rotateZYX((bone.rotation[2] + channel(clip, name, 'r', age, 2)) * 0.017453292F,
                    (bone.rotation[1] + channel(clip, name, 'r', age, 1)) * 0.017453292F,
                    (bone.rotation[0] + channel(clip, name, 'r', age, 0)) * 0.017453292F);
        }
        // The palm is taken as 1.7/16 along the wrist's local Y axis.
        Vector3f point = matrix.transformPosition(POINT.get().set(0F, 1.7F / 16F, 0F));
        // On the client side, yaw blends the two body-yaw fields by partial; on the server, only
        // the current field is used.
        float yaw = (boss.m_9236_().f_46443_ ? Mth.m_14189_(partial, boss.f_20884_, boss.f_20883_) : boss.f_20883_)
                * 0.017453292F;
        // rotate the model-space point by the body yaw into world space
        double x = point.x, z = -point.z, cos = Mth.m_14089_(yaw), sin = Mth.m_14031_(yaw);
        // Base position is interpolated on the client and is the current position on the server,
        // matching the yaw choice above.
        Vec3 base = boss.m_9236_().f_46443_ ? boss.m_20318_(partial) : boss.m_20182_();
        // Height is 1.501 minus the model-space y, so a larger model y puts the palm lower.
        return base.m_82520_(x * cos - z * sin, 1.501D - point.y, x * sin + z * cos);
    }
}
