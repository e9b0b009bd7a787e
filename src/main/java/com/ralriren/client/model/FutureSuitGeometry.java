/*
 * Loads a JSON mesh resource once, at class initialization, into named SuitMesh parts and exposes
 * each part as a constant. load() checks the format number and builds each part's quads through
 * SuitMesh.Builder. It then attaches that part's per-vertex UVs with textured and requires exactly
 * 15 parts. Any failure becomes an IllegalStateException, so the class itself fails to initialize.
 */
package com.ralriren.client.model;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.joml.Vector3f;

public final class FutureSuitGeometry {
    /**
     * PARTS must stay above the constants: static fields initialize in text order, so each
     * PARTS.get below runs only after load() has returned.
     */
    private static final Map<String, SuitMesh> PARTS = load();
    public static final SuitMesh HEAD = PARTS.get("head");
    public static final SuitMesh BODY = PARTS.get("body");
    public static final SuitMesh EYES = PARTS.get("eyes");
    public static final SuitMesh RIGHT_UPPER_ARM = PARTS.get("right_upper_arm");
    public static final SuitMesh LEFT_UPPER_ARM = PARTS.get("left_upper_arm");
    public static final SuitMesh RIGHT_FOREARM = PARTS.get("right_forearm");
    public static final SuitMesh LEFT_FOREARM = PARTS.get("left_forearm");
    public static final SuitMesh RIGHT_THIGH = PARTS.get("right_thigh");
    public static final SuitMesh LEFT_THIGH = PARTS.get("left_thigh");
    public static final SuitMesh RIGHT_SHIN = PARTS.get("right_shin");
    public static final SuitMesh LEFT_SHIN = PARTS.get("left_shin");
    /**
     * Ten parts in a fixed order: head, body, then each arm and each leg with its upper piece
     * before its lower one; EYES and the four later parts are left out.
     */
    public static final SuitMesh[] TARGET = {HEAD, BODY, RIGHT_UPPER_ARM, RIGHT_FOREARM, LEFT_UPPER_ARM,
            LEFT_FOREARM, RIGHT_THIGH, RIGHT_SHIN, LEFT_THIGH, LEFT_SHIN};
    public static final SuitMesh CHAIN_SKULL = PARTS.get("chain_skull");
    public static final SuitMesh CHAIN_HARDWARE = PARTS.get("hardware");
    public static final SuitMesh COLLAR = PARTS.get("collar");
    public static final SuitMesh BATTLE_BODY = PARTS.get("body_bare");

    private static Map<String, SuitMesh> load() {
        try (var in = FutureSuitGeometry.class.getResourceAsStream("/assets/ralriren/models/entity/spawn_2099.json")) {
            var root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("format").getAsInt() != 1) throw new IOException("2099 mesh format");
            var map = new HashMap<String, SuitMesh>();
            for (var part : root.getAsJsonObject("parts").entrySet()) {
                var b = new SuitMesh.Builder();
                var uv = new ArrayList<Float>();
                var faces = part.getValue().getAsJsonArray();
                // The cap is checked per part, before any of its faces is read.
                if (faces.size() > 10_000) throw new IOException("2099 mesh limit");
                // Each face is an array: [0] holds four xyz triples, [1] an int passed to quad,
                // and [2] four uv pairs in the same vertex order.
                for (var f : faces) {
                    var face = f.getAsJsonArray();
                    var vs = face.get(0).getAsJsonArray();
                    Vector3f[] p = new Vector3f[4];
                    for (int i = 0; i < 4; i++) {
                        var v = vs.get(i).getAsJsonArray();
                        p[i] = new Vector3f(v.get(0).getAsFloat(), v.get(1).getAsFloat(), v.get(2).getAsFloat());
                        // A NaN or infinite coordinate aborts the whole load, not just this face.
                        if (!p[i].isFinite()) throw new IOException("Non-finite 2099 mesh");
                    }
                    b.quad(p[0], p[1], p[2], p[3], face.get(1).getAsInt());
                    var t = face.get(2).getAsJsonArray();
                    // Each face appends 8 floats (u,v for each of its four vertices), keeping the
                    // uv array in step with the quads added to the builder.
                    for (int i = 0; i < 4; i++) { uv.add(t.get(i).getAsJsonArray().get(0).getAsFloat()); uv.add(t.get(i).getAsJsonArray().get(1).getAsFloat()); }
                }
                // Worked example: a part with 3 faces yields 24 uv floats, and textured replaces
                // the built mesh with one that carries them.
                var mesh = b.build(); float[] arr = new float[uv.size()]; for (int i=0;i<arr.length;i++) arr[i]=uv.get(i); mesh=mesh.textured(arr); map.put(part.getKey(), mesh);
            }
            // Fewer or extra parts in the file fail here; 15 matches the number of names the
            // constants read.
            if (map.size() != 15) throw new IOException("Incomplete 2099 rig");
            return Map.copyOf(map);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load Spawn 2099 geometry", e);
        }
    }
}
