/*
 * Builds the angel entity's skeleton, meshes and animation clips from a JSON asset on the
 * classpath and poses them every frame. createBodyLayer turns the "bones" array into an empty part
 * tree, and the constructor walks the same array to pick up the baked parts, bake each bone's
 * faces into solid and glowing meshes, and bind the parsed clips to those parts. Parsed JSON and
 * parsed clips sit in static caches shared by every instance. Each setup call first resets every
 * part, then adds idle, walk, clip and flinch offsets on top of that reset pose.
 */
package com.ralriren.client.boss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.boss.AngelBoss;
import com.ralriren.client.model.SuitMesh;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

import org.joml.Vector3f;

/**
 * Angel model whose bones, faces and animation clips are loaded from the exported JSON asset.
 */
public final class AngelModel extends EntityModel<AngelBoss> {
    /**
     * Each layer pairs with one asset: "angel" for the default layer and "angel_female" for the
     * female one.
     */
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("ralriren", "angel"), "main");
    public static final ModelLayerLocation FEMALE_LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("ralriren", "angel_female"), "main");

    /**
     * Both caches are static, keyed by asset name, and filled on first use, so every model built
     * for an asset reads the same parsed data.
     */
    private static final Map<String, JsonObject> DEFINITIONS = new HashMap<>();
    private static final Map<String, Map<Integer, MotionClip>> MOTIONS = new HashMap<>();

    /**
     * Parts are stored by bone name in file order, and the order holds because parents are always
     * inserted before their children.
     */
    private final Map<String, ModelPart> parts = new LinkedHashMap<>();
    /**
     * Opaque per-bone meshes drawn by the normal render pass.
     */
    private final List<BoneMesh> baked = new ArrayList<>();
    /**
     * Per-bone meshes taken from faces flagged "glow" and drawn only by renderEyes.
     */
    private final List<BoneMesh> glow = new ArrayList<>();
    /**
     * Clips are keyed by the integer action id that the boss reports.
     */
    private final Map<Integer, Clip> clips = new HashMap<>();

    private final ModelPart root;
    private final ModelPart pelvis;
    private final ModelPart chest;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart[] shoulder = new ModelPart[2];
    private final ModelPart[] elbow = new ModelPart[2];
    private final ModelPart[] wrist = new ModelPart[2];
    private final ModelPart[] thigh = new ModelPart[2];
    private final ModelPart[] knee = new ModelPart[2];
    private final ModelPart[] ankle = new ModelPart[2];
    private final ModelPart[][] wing = new ModelPart[2][3];
    private final ModelPart[][] finger = new ModelPart[2][4];
    private final ModelPart[][] mantle = new ModelPart[3][3];
    private final ModelPart[][] tabard = new ModelPart[2][2];
    private final ModelPart[] braid = new ModelPart[3];

    /**
     * Running total of the vertices of every mesh built in the constructor, used only for
     * reporting.
     */
    private int vertices;

    /**
     * The path runs from the top-level bone down to the owning bone, so each part's transform is
     * stacked in order before the mesh is drawn, and the pose is restored afterwards.
     */
    private record BoneMesh(ModelPart[] path, SuitMesh mesh) {
        void draw(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
            pose.m_85836_();
            for (ModelPart part : path) part.m_104299_(pose);
            mesh.render(pose, out, light, overlay, r, g, b, a);
            pose.m_85849_();
        }
    }

    /**
     * Keyframe channel for one part; values are x/y/z triples, read as degrees when rotation is
     * true and as position offsets otherwise.
     */
    private record Track(ModelPart part, boolean rotation, float[] frames, float[][] values) {
        void apply(float age) {
            // end becomes the first key at or after age, capped at the last key, and begin is the
            // key before it; with frames 0, 10, 20 and age 15 this gives begin 1 and end 2.
            int end = 0;
            while (end < frames.length - 1 && age > frames[end]) end++;
            int begin = Math.max(0, end - 1);
            float span = frames[end] - frames[begin];
            // For that example the weight is (15-10)/10 = 0.5; before the first key begin equals
            // end so the weight is 0, and past the last key the clamp holds it at 1, the final
            // value.
            float weight = begin == end ? 0.0F : Mth.m_14036_((age - frames[begin]) / span, 0.0F, 1.0F);
            // Gaps of about one tick or less stay linear, while longer gaps are eased so motion
            // starts and stops gently.
            if (span > 1.001F) weight = smooth(weight);
            float[] startValues = values[begin];
            float[] endValues = values[end];
            float vx = Mth.m_14179_(weight, startValues[0], endValues[0]);
            float vy = Mth.m_14179_(weight, startValues[1], endValues[1]);
            float vz = Mth.m_14179_(weight, startValues[2], endValues[2]);
            // The result is added to the part's current pose rather than replacing it, so it
            // stacks on top of the procedural motion.
            if (rotation) {
                part.f_104203_ += vx * 0.017453292F;
                part.f_104204_ += vy * 0.017453292F;
                part.f_104205_ += vz * 0.017453292F;
            } else {
                part.f_104200_ += vx;
                part.f_104201_ += vy;
                part.f_104202_ += vz;
            }
        }
    }

    /**
     * duration is not used while applying tracks; setup reads it to fade the clip out.
     */
    private record Clip(float duration, List<Track> tracks) {
        void apply(float age) {
            for (Track track : tracks) track.apply(age);
        }
    }

    /**
     * Part-free form of a track, which lets the parsed clips be cached statically and bound to
     * each model's own parts later.
     */
    private record MotionTrack(String bone, boolean rotation, float[] frames, float[][] values) {}
    private record MotionClip(float duration, List<MotionTrack> tracks) {}

    /**
     * Only the two known asset names are accepted; anything else throws before the cache is
     * checked.
     */
    private static JsonObject data(String asset) {
        if (!asset.equals("angel") && !asset.equals("angel_female")) {
            throw new IllegalArgumentException("Unsupported Angel asset: " + asset);
        }
        JsonObject cached = DEFINITIONS.get(asset);
        if (cached != null) return cached;
        // Any failure inside the try, including the missing-resource exception and JSON errors,
        // ends up wrapped in an IllegalStateException naming the asset.
        try (InputStream input = AngelModel.class.getResourceAsStream("/assets/ralriren/models/entity/" + asset + ".json")) {
            if (input == null) throw new IllegalStateException("Missing exported Angel asset: " + asset);
            JsonObject definition = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            DEFINITIONS.put(asset, definition);
            return definition;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load Angel geometry: " + asset, e);
        }
    }

    private static Map<Integer, MotionClip> motions(JsonObject geometry) {
        // The "clipsRef" key lets one asset borrow another's clips; without it the clips of
        // "angel" are used.
        String asset = geometry.has("clipsRef") ? geometry.get("clipsRef").getAsString() : "angel";
        Map<Integer, MotionClip> cached = MOTIONS.get(asset);
        if (cached != null) return cached;

        Map<Integer, MotionClip> result = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : data(asset).getAsJsonObject("clips").entrySet()) {
            JsonObject c = entry.getValue().getAsJsonObject();
            List<MotionTrack> tracks = new ArrayList<>();
            for (Map.Entry<String, JsonElement> te : c.getAsJsonObject("tracks").entrySet()) {
                // Track keys have the form "bone:channel"; a channel of "r" means rotation and any
                // other value means translation.
                String[] id = te.getKey().split(":");
                JsonArray keys = te.getValue().getAsJsonArray();
                float[] frames = new float[keys.size()];
                float[][] values = new float[keys.size()][];
                for (int i = 0; i < keys.size(); i++) {
                    JsonArray key = keys.get(i).getAsJsonArray();
                    frames[i] = key.get(0).getAsFloat();
                    values[i] = vector(key.get(1).getAsJsonArray());
                }
                tracks.add(new MotionTrack(id[0], id[1].equals("r"), frames, values));
            }
            // Clip keys must be integer strings, because they become the action ids looked up
            // during setup.
            result.put(Integer.parseInt(entry.getKey()), new MotionClip(c.get("duration").getAsFloat(), List.copyOf(tracks)));
        }
        // The cached map and its clips are unmodifiable, so sharing them between models cannot
        // change them.
        result = Map.copyOf(result);
        MOTIONS.put(asset, result);
        return result;
    }

    private static float[] vector(JsonArray array) {
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    public static LayerDefinition createBodyLayer() {
        return createBodyLayer(false);
    }

    /**
     * Bones must appear parent-first; a bone whose parent has not been seen yet throws instead of
     * being attached at the wrong place.
     */
    public static LayerDefinition createBodyLayer(boolean female) {
        JsonObject geometry = data(female ? "angel_female" : "angel");
        MeshDefinition definition = new MeshDefinition();
        Map<String, PartDefinition> parents = new LinkedHashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            PartDefinition parent = bone.get("parent").isJsonNull()
                    ? definition.m_171576_() : parents.get(bone.get("parent").getAsString());
            if (parent == null) throw new IllegalStateException("Angel bone must follow its parent: " + name);
            float[] pivot = vector(bone.getAsJsonArray("pivot"));
            float[] rotation = vector(bone.getAsJsonArray("rotation"));
            // Parts get no cubes; all geometry comes from the meshes baked in the constructor, and
            // only pivot and rotation (degrees converted to radians) are defined here.
            parents.put(name, parent.m_171599_(name, CubeListBuilder.m_171558_(),
                    PartPose.m_171423_(pivot[0], pivot[1], pivot[2],
                            rotation[0] * 0.017453292F,
                            rotation[1] * 0.017453292F,
                            rotation[2] * 0.017453292F)));
        }
        return LayerDefinition.m_171565_(definition, 256, 256);
    }

    public AngelModel(ModelPart model) { this(model, false); }

    /**
     * Must get the root part baked from createBodyLayer with the same female flag, because each
     * bone is looked up by name as a child of its parent.
     */
    public AngelModel(ModelPart model, boolean female) {
        JsonObject definition = data(female ? "angel_female" : "angel");
        Map<String, List<ModelPart>> paths = new LinkedHashMap<>();
        for (JsonElement element : definition.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            String parent = bone.get("parent").isJsonNull() ? null : bone.get("parent").getAsString();
            // A parent is already in parts at this point because the bone list is ordered
            // parent-first.
            ModelPart part = (parent == null ? model : parts.get(parent)).m_171324_(name);
            parts.put(name, part);
            // The parent's path is copied before this part is appended, so sibling bones never
            // share or change each other's lists.
            List<ModelPart> path = parent == null ? new ArrayList<>() : new ArrayList<>(paths.get(parent));
            path.add(part);
            paths.put(name, path);

            // Each bone gets two builders so glowing faces can be drawn in a separate pass.
            SuitMesh.Builder solid = new SuitMesh.Builder().materialScale(0.74F);
            SuitMesh.Builder lit = new SuitMesh.Builder().materialScale(0.74F);
            int solidFaces = 0;
            int litFaces = 0;
            for (JsonElement fe : bone.getAsJsonArray("faces")) {
                JsonObject face = fe.getAsJsonObject();
                JsonArray points = face.getAsJsonArray("points");
                Vector3f[] corners = new Vector3f[points.size()];
                for (int i = 0; i < corners.length; i++) {
                    float[] coords = vector(points.get(i).getAsJsonArray());
                    corners[i] = new Vector3f(coords[0], coords[1], coords[2]);
                }
                boolean emissive = face.get("glow").getAsBoolean();
                SuitMesh.Builder out = emissive ? lit : solid;
                int color = face.get("color").getAsInt();
                // Faces with three points become triangles and faces with four become quads; any
                // other point count throws.
                if (corners.length == 3) out.triangle(corners[0], corners[1], corners[2], color);
                else if (corners.length == 4) out.quad(corners[0], corners[1], corners[2], corners[3], color);
                else throw new IllegalStateException("Angel exporter must tessellate concave polygons");
                if (emissive) litFaces++;
                else solidFaces++;
            }
            ModelPart[] chain = path.toArray(ModelPart[]::new);
            // A mesh is built only when its builder received faces, so bones with no geometry add
            // nothing to either draw list.
            if (solidFaces > 0) {
                SuitMesh mesh = solid.build();
                baked.add(new BoneMesh(chain, mesh));
                vertices += mesh.vertexCount();
            }
            if (litFaces > 0) {
                SuitMesh mesh = lit.build();
                glow.add(new BoneMesh(chain, mesh));
                vertices += mesh.vertexCount();
            }
        }

        // These bones are required, and a missing one throws with its name; braid bones, by
        // contrast, may be null.
        root = part("body_root"); pelvis = part("pelvis"); chest = part("chest"); neck = part("neck"); head = part("head");
        for (int i = 0; i < 2; i++) {
            String side = i == 0 ? "right" : "left";
            shoulder[i] = part(side + "_shoulder"); elbow[i] = part(side + "_elbow"); wrist[i] = part(side + "_wrist");
            thigh[i] = part(side + "_thigh"); knee[i] = part(side + "_knee"); ankle[i] = part(side + "_ankle");
            wing[i][0] = part(side + "_wing_root"); wing[i][1] = part(side + "_wing_middle"); wing[i][2] = part(side + "_wing_tip");
            for (int f = 0; f < 4; f++) finger[i][f] = part(side + "_finger_" + f);
            tabard[i][0] = part(side + "_tabard"); tabard[i][1] = part(side + "_tabard_tip");
        }
        for (int i = 0; i < 3; i++) {
            mantle[i][0] = part("mantle_" + i); mantle[i][1] = part("mantle_" + i + "_middle"); mantle[i][2] = part("mantle_" + i + "_tip");
        }
        // Braid bones are optional, so they are looked up without the null check.
        braid[0] = parts.get("braid_root"); braid[1] = parts.get("braid_middle"); braid[2] = parts.get("braid_tip");
        // Each cached clip is bound to this model's parts, and a track naming an unknown bone
        // throws here.
        for (Map.Entry<Integer, MotionClip> entry : motions(definition).entrySet()) {
            List<Track> tracks = new ArrayList<>();
            for (MotionTrack t : entry.getValue().tracks())
                tracks.add(new Track(part(t.bone()), t.rotation(), t.frames(), t.values()));
            clips.put(entry.getKey(), new Clip(entry.getValue().duration(), List.copyOf(tracks)));
        }
    }

    private ModelPart part(String name) {
        return Objects.requireNonNull(parts.get(name), name);
    }

    public int vertexCount() { return vertices; }
    public int articulatedPartCount() { return parts.size(); }

    /**
     * Draws only the solid meshes, tinted by the given color and overlay.
     */
    @Override
    public void m_7695_(PoseStack p, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        for (BoneMesh m : baked) m.draw(p, out, light, overlay, r, g, b, a);
    }

    /**
     * Draws the glowing meshes in white with a fixed overlay, so the tint passed to the main pass
     * does not reach them.
     */
    public void renderEyes(PoseStack p, VertexConsumer out, int light) {
        for (BoneMesh m : glow) m.draw(p, out, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Smoothstep easing on a clamped input: 0 gives 0, 0.5 gives 0.5, 0.25 gives 0.15625, and 1
     * gives 1.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    @Override
    public void m_6973_(AngelBoss boss, float limbSwing, float limbAmount, float time,
                          float yaw, float pitch) {
        // Every offset below uses +=, so every part must go back to its initial pose first or the
        // motion would pile up from frame to frame.
        for (ModelPart part : parts.values()) part.m_233569_();
        // Partial tick is recovered from the render time and the entity's tick counter and then
        // clamped to 0..1.
        float partial = Mth.m_14036_(time - boss.f_19797_, 0.0F, 1.0F);
        float age = boss.actionAge(partial);
        int action = boss.action();
        // Once holyImpactAge is not negative, action 8 jumps to age 106 plus that value, which
        // lands in its late fade-out windows.
        if (action == 8 && boss.holyImpactAge() >= 0.0F)
            age = 106.0F + boss.holyImpactAge() + partial;
        Clip clip = clips.get(action);
        // Fades in over 8 ticks (action 1 starts at full strength) and out over the last 12; with
        // duration 60 and age 54, (54-60+12)/12 = 0.5 gives a weight of 0.5. This weight scales
        // only the procedural layers and finger offsets, while clip tracks are added unscaled.
        float weight = clip == null ? 0.0F : (action == 1 ? 1.0F : smooth(age / 8.0F)) *
                (1.0F - smooth((age - clip.duration() + 12.0F) / 12.0F));
        float idle = 1.0F - weight;
        // The walk amount saturates once limbAmount reaches about 0.83 and drops to 4% while a
        // clip is at full weight.
        float move = Mth.m_14036_(limbAmount * 1.2F, 0.0F, 1.0F) * (1.0F - weight * 0.96F);
        float stride = limbSwing * 0.62F;
        float breath = Mth.m_14031_(time * 0.062F);
        float stance = Mth.m_14031_(time * 0.020F);

        // Pelvis sway follows the stride, and its bounce uses |sin(2·stride)| so it peaks twice
        // per cycle.
        pelvis.f_104200_ += Mth.m_14031_(stride) * 0.17F * move + stance * 0.055F * idle;
        pelvis.f_104201_ += Math.abs(Mth.m_14031_(stride * 2.0F)) * 0.17F * move + breath * 0.045F;
        pelvis.f_104205_ += Mth.m_14031_(stride) * 0.014F * move;
        chest.f_104203_ += breath * 0.010F + move * 0.025F;
        chest.f_104204_ += Mth.m_14031_(time * 0.027F) * 0.018F * idle - Mth.m_14031_(stride - 0.2F) * 0.036F * move;
        // Chest scale is assigned rather than added, giving a slight breathing swell of up to
        // 0.45% and 0.8% on the two scaled axes.
        chest.f_233553_ = 1.0F + breath * 0.0045F;
        chest.f_233555_ = 1.0F + breath * 0.0080F;
        neck.f_104203_ += Mth.m_14031_(time * 0.062F - 0.7F) * 0.009F;
        // Look yaw and pitch are clamped to ±45° and ±25°, and their influence drops from
        // 0.63/0.60 toward 0.25/0.20 as the clip weight nears 1.
        head.f_104204_ += Mth.m_14036_(yaw, -45.0F, 45.0F) * 0.017453292F * (0.63F - 0.38F * weight) +
                Mth.m_14031_(time * 0.018F) * 0.017F * idle;
        head.f_104203_ += Mth.m_14036_(pitch, -25.0F, 25.0F) * 0.017453292F * (0.60F - 0.40F * weight);
        head.f_104205_ += Mth.m_14031_(time * 0.022F + 0.6F) * 0.012F * idle;

        for (int i = 0; i < 2; i++) {
            // Index 0 is the right side; s mirrors the sideways offsets, and the phase is shifted
            // by π so the legs move in opposite phase.
            int s = i == 0 ? -1 : 1;
            float phase = stride + i * 3.1415927F;
            float cycle = Mth.m_14031_(phase);
            // lift is nonzero only while cos(phase) is negative, so each knee bends during half of
            // the cycle and the ankle counters 43% of that bend.
            float lift = Math.max(0.0F, -Mth.m_14089_(phase));
            float gaitKnee = lift * 0.55F * move;
            thigh[i].f_104203_ += cycle * 0.42F * move;
            knee[i].f_104203_ += gaitKnee;
            ankle[i].f_104203_ -= gaitKnee * 0.43F;
            shoulder[i].f_104203_ -= Mth.m_14031_(phase - 0.35F) * (i == 0 ? 0.24F : 0.13F) * move;
            shoulder[i].f_104205_ += s * breath * 0.006F + Mth.m_14031_(time * 0.035F + i) * 0.014F * idle;
            elbow[i].f_104203_ += Mth.m_14031_(time * 0.042F + i * 0.7F) * 0.013F * idle;
            wrist[i].f_104205_ += Mth.m_14031_(time * 0.030F + i * 0.65F) * 0.012F * idle;
            for (int f = 0; f < 4; f++) finger[i][f].f_104203_ += 0.10F + Mth.m_14031_(time * 0.055F + i + f * 0.5F) * 0.026F * idle;
            for (int j = 0; j < 3; j++) {
                wing[i][j].f_104203_ += Mth.m_14031_(time * 0.043F - i * 0.4F - j * 0.7F) * (0.010F + j * 0.006F) * idle;
                wing[i][j].f_104204_ += s * Mth.m_14031_(time * 0.037F - j * 0.8F) * 0.018F * idle;
                wing[i][j].f_104205_ += s * breath * 0.005F * idle;
            }
            for (int j = 0; j < 2; j++)
                tabard[i][j].f_104203_ += Mth.m_14031_(time * 0.050F + i * 0.7F - j * 0.7F) * (0.021F + j * 0.014F) +
                        move * (0.045F + Mth.m_14031_(stride - j * 0.6F + i) * 0.035F);
        }
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
            mantle[i][j].f_104203_ += Mth.m_14031_(time * 0.049F + i * 0.7F - j * 0.6F) * (0.012F + j * 0.011F) +
                    move * (0.025F + j * 0.015F);
            mantle[i][j].f_104205_ += Mth.m_14031_(time * 0.041F + i * 0.8F - j * 0.55F) * 0.012F;
        }
        // The clip is added after the procedural layers, so keyframes stack on top of the idle and
        // walk motion.
        if (clip != null) {
            clip.apply(age);

            // Extra curl of the right hand's fingers while action 5 plays.
            if (action == 5) {
                for (int f = 0; f < 4; f++) finger[0][f].f_104203_ += weight * 0.26F;
            }
            // Opens the right hand's fingers while action 7 plays.
            if (action == 7) {
                for (int f = 0; f < 4; f++) finger[0][f].f_104203_ -= weight * 0.20F;
            }
            if (action == 6 || action == 8) {
                // For action 6 the mantle lift rises between ages 27 and 32 and falls between 58
                // and 68; for action 8 it rises between 22 and 26 and falls between 106 and 112.
                float flight = action == 6
                        ? smooth((age - 27.0F) / 5.0F) * (1.0F - smooth((age - 58.0F) / 10.0F))
                        : smooth((age - 22.0F) / 4.0F) * (1.0F - smooth((age - 106.0F) / 6.0F));
                for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++)
                    mantle[i][j].f_104203_ += flight * (0.10F + j * 0.05F + Mth.m_14031_(time * 0.22F - i * 0.6F - j * 0.8F) * 0.06F);
            }
        }

        // The braid reacts only when braid_root exists, and each lower bone is also checked on its
        // own; its action-8 fade out spans 106 to 114.
        if (braid[0] != null) {
            float flight = action == 6 ? smooth((age - 27.0F) / 5.0F) *
                    (1.0F - smooth((age - 58.0F) / 10.0F)) : action == 8 ?
                    smooth((age - 22.0F) / 4.0F) * (1.0F - smooth((age - 106.0F) / 8.0F)) : 0.0F;
            for (int j = 0; j < braid.length; j++) if (braid[j] != null) {
                braid[j].f_104203_ += Mth.m_14031_(time * 0.060F - j * 0.6F) * (0.016F + j * 0.008F) +
                        move * (0.030F + j * 0.020F) + flight * (j == 0 ? 0.38F : j == 1 ? 0.19F : 0.12F);
                braid[j].f_104205_ += Mth.m_14031_(time * 0.041F - j * 0.55F) * (0.014F + j * 0.006F) +
                        Mth.m_14031_(stride - j * 0.6F) * 0.021F * move;
            }
        }

        // A half sine over the boss's f_20916_ counter minus the partial tick, divided by 10: it
        // peaks at 0.035 rad when that value is 5 and is 0 at 0 and from 10 on. The chest tips
        // back and the head moves forward by 40% of it.
        float flinch = Mth.m_14031_(Mth.m_14036_((boss.f_20916_ - partial) / 10.0F, 0.0F, 1.0F) * 3.1415927F) * 0.035F;
        chest.f_104203_ -= flinch;
        head.f_104203_ += flinch * 0.4F;
    }
}
