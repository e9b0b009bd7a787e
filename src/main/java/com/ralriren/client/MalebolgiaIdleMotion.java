/*
 * Loads per-bone keyframe tracks from a bundled JSON file once, at class initialisation, and
 * samples them by time with linear interpolation between keys. sample wraps any time into one
 * period of duration, looks up the bone's track, and returns a zero vector for a bone with no
 * track. ready reports whether loading gave a positive period and exactly eight tracks.
 */
package com.ralriren.client;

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

import org.joml.Vector3f;

/** Idle keyframe tracks for the demon model, loaded from a bundled JSON resource and sampled by linear interpolation. */
public final class MalebolgiaIdleMotion {
    /**
     * Picks end as the first key at or past time and begin as the one before it, with t clamped to
     * 0..1. Example: for times [0,1,2] at 1.5, begin is 1, end is 2 and t is .5. Before the first
     * key, t is 0 and values[0] is returned; after the last key, the last value is returned.
     */
    private record Track(float[] times, float[][] values) { Vector3f sample(float time) {
        int end = 0; while (end < times.length - 1 && time > times[end]) end++; int begin = Math.max(0, end - 1);
        float s = times[end] - times[begin]; float t = s <= 0 ? 0 : Math.max(0, Math.min(1, (time - times[begin]) / s));
        float[] a = values[begin], b = values[end]; return new Vector3f(a[0]+(b[0]-a[0])*t, a[1]+(b[1]-a[1])*t, a[2]+(b[2]-a[2])*t); } }
    private static final Map<String, Track> TRACKS = new HashMap<>(); private static float duration;
    static {
        // Any failure, including a missing resource, becomes an IllegalStateException, so the
        // class fails to initialise instead of running with empty tracks.
        try (InputStream in = MalebolgiaIdleMotion.class.getResourceAsStream("/assets/ralriren/models/entity/malebolgia_idle.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject(); duration = data.get("duration").getAsFloat();
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("tracks").entrySet()) { JsonArray keys = e.getValue().getAsJsonArray(); float[] times = new float[keys.size()]; float[][] values = new float[keys.size()][3];
                // Each key is read as [time, [x, y, z]], and only the first three components are
                // read.
                for (int i = 0; i < keys.size(); i++) { JsonArray k = keys.get(i).getAsJsonArray(); times[i] = k.get(0).getAsFloat(); for (int j = 0; j < 3; j++) values[i][j] = k.get(1).getAsJsonArray().get(j).getAsFloat(); }
                TRACKS.put(e.getKey(), new Track(times, values)); }
        } catch (Exception e) { throw new IllegalStateException("Unable to load demon idle motion", e); }
    }
    public static boolean ready() { return duration > 0 && TRACKS.size() == 8; }
    /**
     * The double modulo wraps negative times too; for example, time -1 with duration 4 gives (-1 +
     * 4) % 4 = 3.
     */
    public static Vector3f sample(String bone, float time) { Track t = TRACKS.get(bone); return t == null ? new Vector3f() : t.sample((time % duration + duration) % duration); }
}
