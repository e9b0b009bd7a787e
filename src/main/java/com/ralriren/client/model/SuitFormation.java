/*
 * Gives each suit mesh a time window and turns one formation time into the values its growing
 * render needs. The static block registers windows for the listed suit parts. coverage maps time
 * linearly across a mesh's own window, while resolve uses one of two fixed windows chosen by the
 * head flag. render passes both values, with the flag, to SuitMesh.renderGrowing. Meshes that were
 * never registered use FALLBACK.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/** Limb-by-limb growth followed by head resolution for suit meshes. */
public final class SuitFormation {
    /**
     * Between start and end, coverage rises from 0 to 1. head picks the late resolve window and is
     * passed on to the mesh.
     */
    private record Profile(float start, float end, boolean head) {}

    /**
     * Keys are compared by identity, so only the exact registered instances match. A separately
     * built mesh with the same geometry gets FALLBACK.
     */
    private static final Map<SuitMesh, Profile> PROFILES = new IdentityHashMap<>();
    /**
     * Same window as the heads but with head false, so an unregistered mesh grows late yet
     * resolves on the body window.
     */
    private static final Profile FALLBACK = new Profile(.57F, .94F, false);

    static {
        // Body grows first; arms/legs and extremities trail it; the head crystallizes last.
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.BODY, NinjaSuitGeometry.BODY, KnightSuitGeometry.BODY,
                ShadowSuitGeometry.BODY, FutureSuitGeometry.BODY, FutureSuitGeometry.BATTLE_BODY}) register(m, 0, .62F, false);
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.RIGHT_UPPER_ARM, SuitGeometry.LEFT_UPPER_ARM,
                NinjaSuitGeometry.RIGHT_UPPER_ARM, NinjaSuitGeometry.LEFT_UPPER_ARM,
                KnightSuitGeometry.RIGHT_UPPER_ARM, KnightSuitGeometry.LEFT_UPPER_ARM,
                ShadowSuitGeometry.RIGHT_UPPER_ARM, ShadowSuitGeometry.LEFT_UPPER_ARM,
                FutureSuitGeometry.RIGHT_UPPER_ARM, FutureSuitGeometry.LEFT_UPPER_ARM}) register(m, .08F, .58F, false);
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.RIGHT_FOREARM, SuitGeometry.LEFT_FOREARM,
                NinjaSuitGeometry.RIGHT_FOREARM, NinjaSuitGeometry.LEFT_FOREARM,
                KnightSuitGeometry.RIGHT_FOREARM, KnightSuitGeometry.LEFT_FOREARM,
                ShadowSuitGeometry.RIGHT_FOREARM, ShadowSuitGeometry.LEFT_FOREARM,
                FutureSuitGeometry.RIGHT_FOREARM, FutureSuitGeometry.LEFT_FOREARM}) register(m, .18F, .69F, false);
        // Only one SuitGeometry thigh mesh is listed, while the other suits list a right and a
        // left thigh.
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.THIGH, NinjaSuitGeometry.RIGHT_THIGH, NinjaSuitGeometry.LEFT_THIGH,
                KnightSuitGeometry.RIGHT_THIGH, KnightSuitGeometry.LEFT_THIGH,
                ShadowSuitGeometry.RIGHT_THIGH, ShadowSuitGeometry.LEFT_THIGH,
                FutureSuitGeometry.RIGHT_THIGH, FutureSuitGeometry.LEFT_THIGH}) register(m, .20F, .66F, false);
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.RIGHT_SHIN, SuitGeometry.LEFT_SHIN,
                NinjaSuitGeometry.RIGHT_SHIN, NinjaSuitGeometry.LEFT_SHIN,
                KnightSuitGeometry.RIGHT_SHIN, KnightSuitGeometry.LEFT_SHIN,
                ShadowSuitGeometry.RIGHT_SHIN, ShadowSuitGeometry.LEFT_SHIN,
                FutureSuitGeometry.RIGHT_SHIN, FutureSuitGeometry.LEFT_SHIN}) register(m, .32F, .79F, false);
        for (SuitMesh m : new SuitMesh[]{SuitGeometry.HEAD, NinjaSuitGeometry.HEAD, KnightSuitGeometry.HEAD,
                ShadowSuitGeometry.HEAD, FutureSuitGeometry.HEAD}) register(m, .57F, .94F, true);
    }

    private SuitFormation() {
    }

    public static void register(SuitMesh mesh, float start, float end, boolean head) {
        // A zero or reversed window is rejected because coverage divides by end - start.
        if (end <= start) throw new IllegalArgumentException("Formation profile");
        // Registering the same mesh again replaces its earlier profile.
        PROFILES.put(mesh, new Profile(start, end, head));
    }
    public static float smooth(float t) {
        // t is clamped to [0, 1], then shaped as 3t² - 2t³; for example, .25 gives .15625 and .5
        // stays .5.
        t = Mth.m_14036_(t, 0, 1); return t * t * (3 - 2 * t);
    }
    public static float coverage(SuitMesh mesh, float time) {
        Profile p = PROFILES.getOrDefault(mesh, FALLBACK);
        // For example, a forearm (.18 to .69) at time .435 gets .255 / .51 = .5.
        return Mth.m_14036_((time - p.start) / (p.end - p.start), 0, 1);
    }
    public static float resolve(SuitMesh mesh, float time) {
        // Only the head flag matters here; start and end are ignored. For example, a non-head part
        // at time .64 gets .24 / .48 = .5.
        Profile p = PROFILES.getOrDefault(mesh, FALLBACK);
        // Heads resolve late, over 0.75-0.97; everything else over 0.4-0.88.
        return Mth.m_14036_(p.head ? (time - .75F) / .22F : (time - .4F) / .48F, 0, 1);
    }
    public static void render(SuitMesh mesh, float time, PoseStack pose, VertexConsumer out,
                              int light, int overlay, float red, float green, float blue, float alpha) {
        // The profile is looked up again here for the head flag; coverage and resolve each do
        // their own lookup.
        mesh.renderGrowing(pose, out, light, overlay, coverage(mesh, time),
                PROFILES.getOrDefault(mesh, FALLBACK).head, resolve(mesh, time),
                red, green, blue, alpha);
    }
}
