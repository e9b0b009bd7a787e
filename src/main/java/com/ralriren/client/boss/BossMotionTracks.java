/*
 * Plays keyframed body-rotation clips for the Vindicator boss model from a JSON resource that is
 * loaded once, when the class initialises. Each clip, keyed by an integer action, maps part names
 * to tracks of timed three-angle keyframes. apply picks the clip for the current action, works out
 * a fade weight from the action age, and has each track interpolate its two surrounding keyframes.
 * The result is blended into the part's existing rotation rather than replacing it, so the model's
 * own posing still shows through.
 */
package com.ralriren.client.boss;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BossMotionTracks {
    /**
     * One part's keyframes, where times must be ascending and each values row holds three angles
     * used in reverse order as Z, Y, X.
     */
    private record Track(float[] times, float[][] values) {
        void apply(ModelPart part, float age, float weight) {
            // advance to the first keyframe at or after age
            int end = 0;
            while (end < times.length - 1 && age > times[end]) end++;
            int begin = Math.max(0, end - 1);
            float span = times[end] - times[begin];
            float t = span <= 0f ? 0f : Mth.m_14036_((age - times[begin]) / span, 0f, 1f);
            float[] a = values[begin]; float[] b = values[end];
            Quaternionf qa = new Quaternionf().rotationZYX(a[2] * 0.017453292f, a[1] * 0.017453292f, a[0] * 0.017453292f);
            Quaternionf qb = new Quaternionf().rotationZYX(b[2] * 0.017453292f, b[1] * 0.017453292f, b[0] * 0.017453292f);
            // Both keyframes become quaternions and are slerped, which avoids the angle wrap jumps
            // of mixing Euler angles directly.
            qa.slerp(qb, t);
            Quaternionf current = new Quaternionf().rotationZYX(part.f_104205_, part.f_104204_, part.f_104203_);
            // The part's current pose is slerped toward the keyframe pose by weight. 0 leaves the
            // pose untouched and 1 fully replaces it.
            current.slerp(qa, weight);
            Vector3f angles = current.getEulerAnglesZYX(new Vector3f());
            part.m_171327_(angles.x, angles.y, angles.z);
        }
    }
    private record Clip(float duration, Map<String, Track> tracks) {}

    private static final Map<Integer, Clip> CLIPS = load();
    /**
     * The expected shape is clips → "<int>" → {duration, tracks → partName → [[time, [a, b, c]],
     * ...]}. Any missing field, bad number or absent resource becomes an IllegalStateException
     * during class initialisation.
     */
    private static Map<Integer, Clip> load() {
        try (var in = BossMotionTracks.class.getResourceAsStream("/assets/ralriren/models/entity/vindicator_motion.json")) {
            var data = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Integer, Clip> clips = new HashMap<>();
            for (var entry : data.getAsJsonObject("clips").entrySet()) {
                var c = entry.getValue().getAsJsonObject(); Map<String, Track> tracks = new HashMap<>();
                for (var e : c.getAsJsonObject("tracks").entrySet()) {
                    var keys = e.getValue().getAsJsonArray(); float[] times = new float[keys.size()]; float[][] values = new float[keys.size()][3];
                    for (int i = 0; i < keys.size(); i++) {
                        var k = keys.get(i).getAsJsonArray(); times[i] = k.get(0).getAsFloat();
                        for (int axis = 0; axis < 3; axis++) values[i][axis] = k.get(1).getAsJsonArray().get(axis).getAsFloat();
                    }
                    tracks.put(e.getKey(), new Track(times, values));
                }
                clips.put(Integer.parseInt(entry.getKey()), new Clip(c.get("duration").getAsFloat(), Map.copyOf(tracks)));
            }
            return Map.copyOf(clips);
        } catch (Exception e) { throw new IllegalStateException("Unable to load Vindicator body motion", e); }
    }
    /**
     * True only when exactly three clips were loaded.
     */
    public static boolean ready() { return CLIPS.size() == 3; }
    public static void apply(int action, float age, Map<String, ModelPart> parts) {
        Clip clip = CLIPS.get(action); if (clip == null) return;
        // fade in over the first 8 ticks and out over the last 12
        float weight = Mth.m_14036_(age / 8f, 0f, 1f) * Mth.m_14036_((clip.duration - age) / 12f, 0f, 1f) * 0.82f;
        // Tracks naming a part absent from parts are skipped, and unknown actions return early
        // above.
        for (var entry : clip.tracks.entrySet()) { ModelPart part = parts.get(entry.getKey()); if (part != null) entry.getValue().apply(part, age, weight); }
    }
}
