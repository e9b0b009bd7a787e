/*
 * Builds painted copies of four axe meshes from a JSON table of per-part UV arrays and keeps them
 * in a static cache. The first call to get reads the table, checks that the repaint texture can be
 * found, and passes each part's array to SuitMesh.painted. Later calls return the cache and ignore
 * their arguments until reload clears it.
 */
package com.ralriren.client.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class ClassicAxePaint {
    public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/item/cloak_axe_repaint.png");
    private static final ResourceLocation DATA = new ResourceLocation("ralriren", "models/entity/cloak_axe_paint.json");
    private static Parts cached;
    /**
     * Set before the load is tried, so a failed load is not retried on every call; only reload
     * sets it back to false.
     */
    private static boolean loaded;

    private ClassicAxePaint() {
    }

    public record Parts(SuitMesh handle, SuitMesh blade, SuitMesh veins, SuitMesh skull) {
    }

    public static void reload() {
        loaded = false;
        cached = null;
    }

    // Loads the repaint once; on failure stays null so callers keep the original material.
    public static Parts get(SuitMesh handle, SuitMesh blade, SuitMesh veins, SuitMesh skull) {
        if (!loaded) {
            loaded = true;
            try (InputStreamReader reader = new InputStreamReader(
                    Minecraft.m_91087_().m_91098_().m_215595_(DATA), StandardCharsets.UTF_8)) {
                Map<String, float[]> uv = new Gson().fromJson(reader,
                        new TypeToken<Map<String, float[]>>() {
                        }.getType());
                // The texture is checked after the JSON has been read, and a missing texture
                // throws into the catch below, so cached stays null even when the table parsed.
                if (Minecraft.m_91087_().m_91098_().m_213713_(TEXTURE).isEmpty()) {
                    throw new IllegalStateException("Missing axe paint texture");
                }
                cached = new Parts(handle.painted(uv.get("handle")), blade.painted(uv.get("blade")),
                        veins.painted(uv.get("veins")), skull.painted(uv.get("skull")));
            } catch (Exception e) {
                LogUtils.getLogger().error("Cannot load classic axe paint; using original material", e);
            }
        }
        return cached;
    }
}
