/*
 * Loads every suit mesh from one bundled JSON model at class initialisation, failing fast if the
 * file is missing, malformed or incomplete. load builds a SuitMesh per named part and attaches
 * that part's texture coordinates, and the public constants then pick parts out of the map by
 * name. TARGET holds ten of them, all but EYES, with each limb's upper and lower segment adjacent.
 */
package com.ralriren.client.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.joml.Vector3f;

public final class ShadowSuitGeometry
{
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
    public static final SuitMesh[] TARGET = {HEAD, BODY, RIGHT_UPPER_ARM, RIGHT_FOREARM,
        LEFT_UPPER_ARM, LEFT_FOREARM, RIGHT_THIGH, RIGHT_SHIN, LEFT_THIGH, LEFT_SHIN};

    private static Map<String, SuitMesh> load()
    {
        // Expects {"format": 1, "parts": {name: [face, ...]}}, where each face is [four [x, y, z]
        // vertices, an integer colour, four [u, v] pairs].
        try (InputStream in = ShadowSuitGeometry.class.getResourceAsStream("/assets/ralriren/models/entity/shadow_spawn.json"))
        {
            JsonObject root = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.get("format").getAsInt() != 1) throw new IOException("Shadow mesh format");
            Map<String, SuitMesh> map = new HashMap<>();
            for (var part : root.getAsJsonObject("parts").entrySet())
            {
                SuitMesh.Builder b = new SuitMesh.Builder();
                ArrayList<Float> uvs = new ArrayList<>();
                var faces = part.getValue().getAsJsonArray();
                // Parts above 10000 faces are rejected before any face is parsed.
                if (faces.size() > 10000) throw new IOException("Shadow mesh limit");
                for (var raw : faces)
                {
                    var face = raw.getAsJsonArray();
                    var vertices = face.get(0).getAsJsonArray();
                    Vector3f[] v = new Vector3f[4];
                    // Only the first four vertices are read; a face with fewer makes get throw,
                    // and each face becomes one quad.
                    for (int i = 0; i < 4; i++)
                    {
                        var point = vertices.get(i).getAsJsonArray();
                        v[i] = new Vector3f(point.get(0).getAsFloat(), point.get(1).getAsFloat(), point.get(2).getAsFloat());
                        if (!v[i].isFinite()) throw new IOException("Non-finite Shadow mesh");
                    }
                    b.quad(v[0], v[1], v[2], v[3], face.get(1).getAsInt());
                    var uv = face.get(2).getAsJsonArray();
                    // UVs are flattened to eight floats per face in quad order, so face k's
                    // coordinates occupy indices 8k to 8k+7.
                    for (int j = 0; j < 4; j++)
                    {
                        uvs.add(uv.get(j).getAsJsonArray().get(0).getAsFloat());
                        uvs.add(uv.get(j).getAsJsonArray().get(1).getAsFloat());
                    }
                }
                SuitMesh built = b.build();
                float[] uvArray = new float[uvs.size()];
                for (int i = 0; i < uvArray.length; i++) uvArray[i] = uvs.get(i);
                built = built.textured(uvArray);
                map.put(part.getKey(), built);
            }
            // Exactly eleven distinct part names are required, one per constant above.
            if (map.size() != 11) throw new IOException("Incomplete Shadow rig");
            return Map.copyOf(map);
        }
        catch (Exception error)
        {
            // Any failure, including a null stream or a wrong JSON shape, surfaces during static
            // initialisation, so the first use of this class fails.
            throw new IllegalStateException("Cannot load Shadow Spawn geometry", error);
        }
    }

}
