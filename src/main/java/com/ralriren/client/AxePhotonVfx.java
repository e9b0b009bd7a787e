/*
 * Drives client-side effects for axe and katana swings using Photon emitters. capture pushes two
 * fixed points of the held blade through the pose matrix, the camera rotation and the eye position
 * to get world positions, and stores them per player in BLADES. The client tick then reads each
 * player's suit action and elapsed time, starts or stops a pair of trail emitters at those points
 * and spawns short particle bursts. Trails and bursts prefer copies of loaded FX presets and fall
 * back to emitters configured in code. All state belongs to the current client level, so a level
 * change or a logout removes every emitter and forgets every blade.
 */
package com.ralriren.client;

import com.lowdragmc.lowdraglib.utils.GradientColor;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;
import com.lowdragmc.photon.client.gameobject.emitter.data.shape.Sphere;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig;
import com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailConfig;
import com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CloakKatana;
import com.ralriren.common.KatanaBond;
import com.ralriren.common.SuitActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class AxePhotonVfx {
    /**
     * Caps how many players can own a tracked blade; once 24 are held, capture refuses new owners
     * but keeps updating the existing ones.
     */
    private static final int MAX_OWNERS = 24;
    /**
     * Caps live bursts: burst returns early while 48 are alive, and tick frees slots as emitters
     * finish.
     */
    private static final int MAX_BURSTS = 48;
    private static final ResourceLocation LASER = new ResourceLocation("photon",
        "textures/particle/laser.png");
    /**
     * Blades keyed by player UUID; capture adds entries, and tick or clear removes them.
     */
    private static final Map<UUID, Blade> BLADES = new HashMap<>();
    private static final List<ParticleEmitter> BURSTS = new ArrayList<>();
    /**
     * The level that the stored emitters belong to; sync compares it with the client's current
     * level at each entry point.
     */
    private static ClientLevel level;
    /**
     * Running totals of emitters created, which clear never resets.
     */
    private static int emittedTrails;
    private static int emittedBursts;
    /**
     * Scale factors from the world projection, used to rescale first-person points; they start at
     * 1 so the division in capture has a divisor before any world frame is recorded.
     */
    private static float worldProjectionX = 1.0F;
    private static float worldProjectionY = 1.0F;

    @SubscribeEvent
    public static void projection(RenderLevelStageEvent event) {
        // Recorded only at the entity stage, so that capture can compare the hand's separate
        // projection against the world one.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            Matrix4f projection = RenderSystem.getProjectionMatrix();
            worldProjectionX = projection.m00();
            worldProjectionY = projection.m11();
        }
    }

    /**
     * Per-player blade state: the last two tip positions in world space and the pair of trails
     * drawn from them. left and right are always set and cleared together, so checking left alone
     * shows whether trails are running.
     */
    private static final class Blade {
        final Vector3f leftTip = new Vector3f();
        final Vector3f rightTip = new Vector3f();
        TrailEmitter left;
        TrailEmitter right;
        /**
         * The value of level.m_46467_() at the last capture; tick drops the blade once the current
         * value is more than 3 past it.
         */
        long seen;
        boolean valid;
    }

    /**
     * Clears everything whenever the client level has changed, including to or from null, so
     * emitters made for the previous level are removed before new ones appear.
     */
    private static void sync() {
        ClientLevel next = Minecraft.m_91087_().f_91073_;
        if (next != level) {
            clear();
            level = next;
        }
    }

    /**
     * Force-removes every trail and burst and forgets all blades; setting level to null makes the
     * next sync adopt whatever level is current.
     */
    public static void clear() {
        for (Blade blade : BLADES.values()) {
            stop(blade, true);
        }
        for (ParticleEmitter emitter : BURSTS) {
            emitter.remove(true);
        }
        BLADES.clear();
        BURSTS.clear();
        level = null;
    }

    public static int trailCount() {
        return emittedTrails;
    }

    public static int burstCount() {
        return emittedBursts;
    }

    /**
     * Expects pose to carry the blade's current model transform. Two fixed local points are pushed
     * through it, turned into world coordinates and stored on the player's Blade for tick to read.
     */
    public static void capture(AbstractClientPlayer player, PoseStack pose, boolean firstPerson,
                               float partialTick) {
        sync();
        if (level == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        // capture goes on only when the firstPerson argument matches this combined check, the
        // player is within the 4096 limit from the camera, and the action is an axe action.
        boolean localView = player == mc.f_91074_ && mc.m_91288_() == player
            && mc.f_91066_.m_92176_().m_90612_();
        if (firstPerson != localView || player.m_20238_(camera.m_90583_()) > 4096.0
            || !SuitActions.axe(ClientSuitState.action(player))) {
            return;
        }
        // A player not yet tracked is refused once MAX_OWNERS blades exist; players already
        // tracked still update.
        if (!BLADES.containsKey(player.m_20148_()) && BLADES.size() >= MAX_OWNERS) {
            return;
        }
        Blade blade = BLADES.computeIfAbsent(player.m_20148_(), id -> new Blade());
        Vec3 eye = camera.m_90583_();
        boolean katana = CloakKatana.isModel(CosmeticVisuals.selected(player, "axe").model());
        // For a katana model both tips lie on the negative Y axis, at 3 and 1.65; for the axe they
        // are mirrored at x = ±0.65, y = -1.35.
        Vector3f left = katana ? new Vector3f(0.0F, -3.0F, 0.0F)
            : new Vector3f(-0.65F, -1.35F, 0.0F);
        Vector3f right = katana ? new Vector3f(0.0F, -1.65F, 0.0F)
            : new Vector3f(0.65F, -1.35F, 0.0F);
        pose.m_85850_().m_252922_().transformPosition(left);
        pose.m_85850_().m_252922_().transformPosition(right);
        if (firstPerson) {
            // The hand is drawn with its own projection; rescale to match the world projection.
            Matrix4f projection = RenderSystem.getProjectionMatrix();
            // For example, a hand m00 of 1.2 against a world m00 of 1.0 scales x by 1.2, so
            // projecting with the world matrix gives the screen position the hand matrix gave.
            float x = projection.m00() / worldProjectionX;
            float y = projection.m11() / worldProjectionY;
            left.mul(x, y, 1.0F);
            right.mul(x, y, 1.0F);
        }
        // The view-space points are rotated by the camera orientation plus a half turn about Y,
        // then offset by the eye position, which gives world coordinates.
        Quaternionf cameraToWorld = new Quaternionf(camera.m_253121_()).rotateY((float) Math.PI);
        cameraToWorld.transform(left);
        cameraToWorld.transform(right);
        left.add((float) eye.f_82479_, (float) eye.f_82480_, (float) eye.f_82481_);
        right.add((float) eye.f_82479_, (float) eye.f_82480_, (float) eye.f_82481_);
        // A squared distance over 16 means the left tip moved more than 4 units since the last
        // capture. The running trails are force-removed so they do not stretch across the jump,
        // and tick starts new ones if the cut continues.
        if (blade.valid && blade.leftTip.distanceSquared(left) > 16.0F) {
            stop(blade, true);
        }
        blade.leftTip.set(left);
        blade.rightTip.set(right);
        blade.seen = level.m_46467_();
        blade.valid = true;
        // Running trails follow the tips and get fresh vectors rather than the stored ones.
        if (blade.left != null) {
            blade.left.transform().position(new Vector3f(left));
            blade.right.transform().position(new Vector3f(right));
        }
    }

    /**
     * Spreads the colors evenly from 0 to 1, so three colors land at 0, 0.5 and 1. Each int is
     * read as ARGB: the top byte is alpha and the lower three bytes are red, green and blue, each
     * divided by 255.
     */
    private static Gradient gradient(int... colors) {
        Gradient g = new Gradient();
        GradientColor gradientColor = g.getGradientColor();
        // The default points are cleared first so that only the given stops remain.
        gradientColor.getAP().clear();
        gradientColor.getRP().clear();
        gradientColor.getGP().clear();
        gradientColor.getBP().clear();
        for (int i = 0; i < colors.length; i++) {
            float t = (float) i / (colors.length - 1);
            int color = colors[i];
            gradientColor.addAlpha(t, (color >>> 24 & 255) / 255.0F);
            gradientColor.addRGB(t, (color >>> 16 & 255) / 255.0F, (color >>> 8 & 255) / 255.0F,
                (color & 255) / 255.0F);
        }
        return g;
    }

    /**
     * Fallback trail for when the matching preset is missing. Forged trails get a time of 7
     * instead of 5, a width of 0.20 instead of 0.085, and bloom.
     */
    public static TrailEmitter createTrail(boolean forged) {
        TrailConfig config = new TrailConfig();
        config.setDuration(80);
        config.setLooping(true);
        config.setTime(forged ? 7 : 5);
        config.setMinVertexDistance(0.13F);
        config.setWidthOverTrail(NumberFunction.constant(forged ? 0.20F : 0.085F));
        config.setColorOverTrail(gradient(0x2E6C4A, forged ? 0x506BFF36 : 0x354CAC85,
            forged ? 0xB0D5FF9A : 0x8095DFC1));
        config.material.setMaterial(new TextureMaterial(LASER));
        config.material.setCull(false);
        config.renderer.setBloomEffect(forged);
        // Both light levels are constant at 15, so brightness does not vary with the trail's
        // location.
        config.lights.setEnable(true);
        config.lights.setSkyLight(NumberFunction.constant(15));
        config.lights.setBlockLight(NumberFunction.constant(15));
        return new TrailEmitter(config);
    }

    /**
     * Looks up the FX named ralriren:axe/<name> and returns its first main object, or null when
     * the FX is missing or has no objects.
     */
    private static IFXObject preset(String name) {
        FX fx = FXHelper.getFX(new ResourceLocation("ralriren", "axe/" + name));
        return fx == null || fx.getMainFX().objects().isEmpty() ? null : fx.getMainFX().objects().get(0);
    }

    /**
     * True only when all five presets exist with the emitter types that start and burst check for;
     * any preset that fails is replaced there by a fallback built in code.
     */
    public static boolean assetsReady() {
        return preset("classic_trail") instanceof TrailEmitter
            && preset("hellforged_trail") instanceof TrailEmitter
            && preset("hellforged_charge") instanceof ParticleEmitter
            && preset("hellforged_impact") instanceof ParticleEmitter
            && preset("classic_impact") instanceof ParticleEmitter;
    }

    /**
     * Creates one trail at pos from a shallow copy of the preset, or from createTrail. The trail
     * is added through f_91061_.m_107344_ and counted, and the caller owns the result and must
     * stop it.
     */
    private static TrailEmitter start(Vector3f pos, boolean forged) {
        IFXObject preset = preset(forged ? "hellforged_trail" : "classic_trail");
        TrailEmitter trail = preset instanceof TrailEmitter original ? original.shallowCopy()
            : createTrail(forged);
        trail.setLevel(level);
        trail.transform().position(new Vector3f(pos));
        Minecraft.m_91087_().f_91061_.m_107344_(trail);
        emittedTrails++;
        return trail;
    }

    /**
     * force goes unchanged to both remove calls: tick passes false when a cut window ends and true
     * when the blade itself is discarded, and clear and capture also pass true.
     */
    private static void stop(Blade blade, boolean force) {
        if (blade.left != null) {
            blade.left.remove(force);
            blade.right.remove(force);
            blade.right = null;
            blade.left = null;
        }
    }

    /**
     * Fallback burst: a single non-looping emission of count particles from a small sphere in
     * world space, fading through a white gradient. Forged bursts live 13 instead of 8, move
     * faster and use bloom.
     */
    public static ParticleEmitter createBurst(boolean forged, int count) {
        ParticleEmitter emitter = new ParticleEmitter();
        ParticleConfig config = emitter.config;
        config.setDuration(1);
        config.setLooping(false);
        config.setMaxParticles(count);
        config.setStartLifetime(NumberFunction.constant(forged ? 13 : 8));
        config.setStartSpeed(NumberFunction.constant(forged ? 0.13F : 0.08F));
        config.setStartSize(new NumberFunction3(0.065, 0.065, 0.065));
        config.setStartColor(NumberFunction.color(forged ? 0xD0B8FF59 : 0xB0C7EBDA));
        config.setSimulationSpace(ParticleConfig.Space.World);
        config.emission.setEmissionRate(NumberFunction.constant(count));
        Sphere sphere = new Sphere();
        sphere.setRadius(0.04F);
        config.shape.setShape(sphere);
        config.material.setMaterial(new TextureMaterial(LASER));
        config.material.setCull(false);
        config.renderer.setBloomEffect(forged);
        config.lights.setEnable(true);
        config.lights.setSkyLight(NumberFunction.constant(15));
        config.lights.setBlockLight(NumberFunction.constant(15));
        config.colorOverLifetime.setEnable(true);
        config.colorOverLifetime.setColor(gradient(0xFFFFFFFF, 0xA0FFFFFF, 0x00FFFFFF));
        return emitter;
    }

    /**
     * Returns early when there is no level or local player, when pos fails the 4096 check against
     * the camera, or when MAX_BURSTS are alive.
     */
    public static void burst(Vec3 pos, boolean forged, int count) {
        sync();
        Minecraft mc = Minecraft.m_91087_();
        if (level == null || mc.f_91074_ == null
            || pos.m_82557_(mc.f_91063_.m_109153_().m_90583_()) > 4096.0
            || BURSTS.size() >= MAX_BURSTS) {
            return;
        }
        // Forged calls with a count of 4 or less use the charge preset, larger forged calls use
        // the impact preset, and unforged calls always use classic_impact. A preset copy ignores
        // count; the fallback clamps it to 24.
        IFXObject preset = preset(forged ? count <= 4 ? "hellforged_charge" : "hellforged_impact"
            : "classic_impact");
        ParticleEmitter emitter = preset instanceof ParticleEmitter original ? original.shallowCopy()
            : createBurst(forged, Math.min(count, 24));
        emitter.setLevel(level);
        emitter.transform().position(pos.m_252839_());
        // Kept in BURSTS so that the cap can be enforced and clear can remove the emitter.
        BURSTS.add(emitter);
        mc.f_91061_.m_107344_(emitter);
        emittedBursts++;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        sync();
        if (level == null) {
            return;
        }
        // Emitters for which m_107276_() is false are dropped, which frees burst slots.
        BURSTS.removeIf(emitter -> !emitter.m_107276_());
        long now = level.m_46467_();
        Iterator<Map.Entry<UUID, Blade>> iter = BLADES.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<UUID, Blade> entry = iter.next();
            Blade blade = entry.getValue();
            Player player = level.m_46003_(entry.getKey());
            // The blade and its trails are discarded when the player is gone, fails m_6084_, has
            // not been captured for more than 3, no longer passes CapeAxe.isAxe, or is not suited.
            if (player == null || !player.m_6084_() || now - blade.seen > 3L
                || !CapeAxe.isAxe(player.m_21205_()) || !SuitActions.isSuited(player)) {
                stop(blade, true);
                iter.remove();
                continue;
            }
            float time = ClientSuitState.elapsed(player, 0.0F);
            SuitActions.Action action = ClientSuitState.action(player);
            // Katana users take the forged flag from KatanaBond, and everyone else from CapeAxe.
            boolean forged = CloakKatana.selected(player)
                ? KatanaBond.hellforged(player) : CapeAxe.hellforged(player);
            // Windows of elapsed action time in which the blade is cutting; the two draw actions
            // also require that the player is not holding. For example, AXE_LIGHT cuts from 5
            // through 13 and AXE_HEAVY from 9 through 17.
            boolean cutting = action == SuitActions.Action.KATANA_FORGED_DRAW
                && !ClientSuitState.holding(player) && time >= 17.0F && time <= 22.0F
                || action == SuitActions.Action.KATANA_DRAW && !ClientSuitState.holding(player)
                && time >= 6.0F && time <= 10.0F
                || action == SuitActions.Action.AXE_LIGHT && time >= 5.0F && time <= 13.0F
                || action == SuitActions.Action.AXE_HEAVY && time >= 9.0F && time <= 17.0F
                || action == SuitActions.Action.AXE_HELLFORGED && time >= 39.9F && time <= 49.0F;
            // Trails start on the first cutting tick at the last captured tips and stay until the
            // window ends; leaving the window removes them with force false.
            if (cutting && blade.left == null) {
                blade.left = start(blade.leftTip, forged);
                blade.right = start(blade.rightTip, forged);
            } else if (!cutting) {
                stop(blade, false);
            }
            // During the build-up windows, two forged bursts of 3 fire at the tips whenever now is
            // a multiple of 4. This branch is checked first, so at AXE_HELLFORGED times from 39.9
            // to just under 40, where both windows hold, it takes the place of the cutting burst.
            if ((action == SuitActions.Action.AXE_HELLFORGED && time >= 12.0F && time < 40.0F
                || action == SuitActions.Action.KATANA_FORGED_DRAW
                && !ClientSuitState.holding(player) && time >= 11.0F && time < 18.0F)
                && now % 4L == 0L) {
                burst(new Vec3(blade.leftTip), true, 3);
                burst(new Vec3(blade.rightTip), true, 3);
            } else if (cutting && now % 3L == 0L) {
                // While cutting, a burst of 4 fires at the midpoint between the tips whenever now
                // is a multiple of 3.
                burst(new Vec3(blade.leftTip).m_165921_(new Vec3(blade.rightTip), 0.5), forged, 4);
            }
            // The entry is dropped once the action is no longer an axe action; capture creates it
            // again on the next axe action.
            if (!SuitActions.axe(action)) {
                stop(blade, false);
                iter.remove();
            }
        }
    }

    /**
     * Logging out clears all state at once instead of waiting for sync to see a level change.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
