/*
 * Keeps a short list of client-side combat bursts and draws them in the world. Each client tick it
 * scans nearby bonded players and compares their synced BlastSequence and SpiritAt values with the
 * last values stored per player in SEEN; a change adds a burst. chain and impact add bursts
 * directly. Each burst lives 18 game ticks and is drawn as rings, eight ribbons and layered lobes
 * whose count follows the particle setting. The list, SEEN and the tracked level are cleared
 * whenever the client level changes and on logout.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.Bonding;
import com.ralriren.common.FightingSpirit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Additive combat bursts driven by synced blast and spirit data; capped in count and distance. */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class QualityCombatVfx {
    /**
     * At most 32 bursts are kept at once; add drops new ones beyond that.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Last blast sequence and spirit time seen for each player, used so each change produces only
     * one burst.
     */
    private static final Map<UUID, Seen> SEEN = new HashMap<>();
    /**
     * Level the bursts belong to; sync compares it with the current level to detect world changes.
     */
    private static ClientLevel level;
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    /**
     * Total bursts accepted since class load; clear does not reset it.
     */
    private static int emitted;
    /**
     * Unit circles with one extra closing point, as used by ring.
     */
    private static final double[][] CIRCLE16 = circle(16), CIRCLE32 = circle(32);

    public static int count() {
        return BURSTS.size();
    }

    public static int emitted() {
        return emitted;
    }

    public static void clear() {
        BURSTS.clear();
        SEEN.clear();
        level = null;
    }

    /**
     * Called at the start of add, tick and render, so bursts never outlive the level they were
     * made in.
     */
    private static void sync() {
        ClientLevel next = Minecraft.m_91087_().f_91073_;
        if (level != next) {
            clear();
            level = next;
        }
    }

    public static void chain(Vec3 at, Vec3 normal) {
        add(at, normal, .15f, 3);
    }

    public static void impact(Vec3 at, Vec3 normal, boolean forged) {
        // A forged impact has power 1 against 0.3, which enlarges the burst by a factor of 1 +
        // power × 0.8.
        add(at, normal, forged ? 1f : .3f, 2);
    }

    private static void add(Vec3 at, Vec3 normal, float power, int type) {
        sync();
        Minecraft mc = Minecraft.m_91087_();
        // Rejects bursts when there is no level, the cap is reached, or the point is more than 64
        // blocks from the camera, compared as squared distance.
        if (level == null || BURSTS.size() >= 32 || at.m_82557_(mc.f_91063_.m_109153_().m_90583_()) > 64 * 64) {
            return;
        }
        // A NaN or infinite coordinate makes the sum non-finite, so one check covers all three
        // axes.
        if (!Double.isFinite(at.f_82479_ + at.f_82480_ + at.f_82481_)) {
            return;
        }
        // A near-zero normal falls back to +Z; any other normal is normalized. The birth time is
        // the level's game time.
        BURSTS.add(new Burst(at, normal.m_82556_() < .001 ? new Vec3(0, 0, 1) : normal.m_82541_(), level.m_46467_(), power, type));
        emitted++;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        sync();
        Minecraft mc = Minecraft.m_91087_();
        // Skips ticks while the game is paused, so bursts neither age out nor get created.
        if (level == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }
        long now = level.m_46467_();
        // Drops bursts older than 18 ticks, the same lifetime render uses for fading.
        BURSTS.removeIf(b -> now - b.born > 18);
        // Forgets players no longer in the level so SEEN does not grow.
        SEEN.keySet().removeIf(id -> level.m_46003_(id) == null);
        int owners = 0;
        for (AbstractClientPlayer p : level.m_6907_()) {
            if (owners >= 24) {
                break;
            }
            // Only live, bonded players within 64 blocks of the local player count toward the
            // limit of 24.
            if (!Bonding.active(p) || !p.m_6084_() || p.m_20280_(mc.f_91074_) > 64 * 64) {
                continue;
            }
            owners++;
            CompoundTag c = Bonding.data(p);
            Seen s = SEEN.computeIfAbsent(p.m_20148_(), id -> new Seen());
            int seq = c.m_128451_("BlastSequence");
            // Defaults in Seen mean a player first seen with spirit active gives one burst, placed
            // 0.85 above the feet and facing up.
            if (FightingSpirit.active(p) && c.m_128454_("SpiritAt") != s.spiritAt) {
                s.spiritAt = c.m_128454_("SpiritAt");
                add(p.m_20182_().m_82520_(0, .85, 0), new Vec3(0, 1, 0), .35f, 4);
            }
            // A blast sequence that differs from the stored one, with a positive pose, gives one
            // muzzle burst and, on contact, a second burst at the target.
            if (c.m_128451_("BlastPose") > 0 && seq != s.blast) {
                s.blast = seq;
                Vec3 from = point(c, "BlastFrom"), to = point(c, "BlastTo"), dir = to.m_82546_(from).m_82541_();
                float power = c.m_128457_("BlastPower");
                // The muzzle burst sits 0.85 along the blast direction from the start point and
                // 0.22 lower.
                add(from.m_82549_(dir.m_82490_(.85)).m_82520_(0, -.22, 0), dir, power, 0);
                if (c.m_128471_("BlastContact")) {
                    add(to, dir, power, 1);
                }
            }
        }
    }

    private static Vec3 point(CompoundTag c, String p) {
        return new Vec3(c.m_128459_(p + "X"), c.m_128459_(p + "Y"), c.m_128459_(p + "Z"));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Draws after particles, in world space made relative to the camera by the translation
        // below.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        sync();
        if (level == null || BURSTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = e.getPoseStack();
        Camera camera = e.getCamera();
        Vec3 cam = camera.m_90583_();
        var buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(ENERGY);
        Quaternionf q = camera.m_253121_();
        Vec3 up = new Vec3(q.transform(new Vector3f(0, 1, 0))), right = new Vec3(q.transform(new Vector3f(1, 0, 0)));
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // Lobe count follows the particle setting: 2 on minimal, 4 on decreased, 6 otherwise.
        int lobes = mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL ? 2
                : mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.DECREASED ? 4 : 6;
        for (Burst b : BURSTS) {
            // Age includes the partial tick, so growth is smooth between ticks.
            float age = level.m_46467_() - b.born + e.getPartialTick();
            if (age < 0 || age > 18 || b.at.m_82557_(cam) > 64 * 64) {
                continue;
            }
            // fade falls from 1 to 0 over the whole 18 ticks; collapse falls to 0 over the first
            // 5.
            float fade = 1 - ClientBondState.smooth(age / 18f), collapse = 1 - ClientBondState.smooth(age / 5f);
            // Example: a forged impact, type 2 with power 1, gives 0.38 × 1.8 = 0.684; at age 10
            // the ring radius becomes 0.684 × 2.35 ≈ 1.61.
            double size = (b.type == 0 ? .13 : b.type == 3 ? .16 : .38) * (1 + b.power * .8);
            // Builds two axes perpendicular to the normal; a vertical normal would give a zero
            // cross product, so X is used instead.
            Vec3 u = b.normal.m_82537_(new Vec3(0, 1, 0));
            if (u.m_82556_() < .001) {
                u = new Vec3(1, 0, 0);
            }
            u = u.m_82541_();
            Vec3 v = b.normal.m_82537_(u).m_82541_();
            double r = size * (.25 + age * .21);
            int rim = b.type == 2 ? 0xB5CEC4 : b.type == 3 ? 0xDBE9BF : 0x8AFF54;
            // Chain bursts, type 3, have no rings.
            if (b.type != 3) {
                ring(pose, out, b.at, u, v, r, r * .9, rim, fade * .4f, age * .02, 32);
                ring(pose, out, b.at, u, v, r * 1.12, r * 1.04, rim, fade * .12f, -age * .015, 32);
            }
            for (int i = 0; i < 8; i++) {
                // Eight spokes 45° apart facing the camera, alternating reach 1.7 and 2.4 × size,
                // shrinking to nothing as collapse ends.
                double a = i * Math.PI / 4, reach = size * (1.7 + i % 2 * .7) * collapse;
                Vec3 axis = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a))), side = right.m_82490_(-Math.sin(a)).m_82549_(up.m_82490_(Math.cos(a)));
                NecroVisuals.ribbon(pose, out, b.at.m_82546_(axis.m_82490_(reach * .35)), b.at.m_82549_(axis.m_82490_(reach)),
                        side.m_82490_(size * .028 * collapse), 0xE7FFB4, collapse * .85f);
            }
            // Chain bursts and muzzle bursts within 1.5 blocks of the camera skip the lobes.
            if (b.type == 3 || b.type == 0 && b.at.m_82557_(cam) <= 1.5 * 1.5) {
                continue;
            }
            for (int i = 0; i < lobes; i++) {
                double a = i * 2.39996, d = size * (.35 + age * .12);
                double drift = Math.sin(i * 8.1 + age * .08);
                Vec3 at = b.at.m_82549_(right.m_82490_(Math.cos(a) * d)).m_82549_(up.m_82490_(Math.sin(a) * d + age * .012)).m_82549_(b.normal.m_82490_(drift * .1));
                double radius = size * (.45 + age * .08);
                float edge = fade * (1 - collapse * .7f) * (b.type == 2 ? .045f : .035f);
                for (int layer = 0; layer < 8; layer++) {
                    double outer = radius * (1 - layer / 8.0), inner = radius * (1 - (layer + 1) / 8.0);
                    // Eight nested rings per lobe, alpha weighted by ((layer + 0.5) / 8)^1.5, so
                    // the outer layer is faintest (≈0.016) and the inner layer strongest (≈0.83).
                    ring(pose, out, at, right, up, outer, inner, b.type == 2 ? 0x586A61 : 0x183B24, edge * (float) Math.pow((layer + .5) / 8.0, 1.5), a, 16);
                }
            }
        }
        pose.m_85849_();
        // Flushes this render type's batch now so the bursts are drawn at this stage.
        buffers.m_109912_(ENERGY);
    }

    private static double[][] circle(int n) {
        var out = new double[n + 1][2];
        // Point n repeats point 0, so ring can read i + 1 without wrapping.
        for (int i = 0; i <= n; i++) {
            out[i][0] = Math.cos(Math.PI * 2 * i / n);
            out[i][1] = Math.sin(Math.PI * 2 * i / n);
        }
        return out;
    }

    private static void ring(PoseStack pose, VertexConsumer buffer, Vec3 at, Vec3 u, Vec3 v, double outer, double inner, int color, float alpha, double spin, int segments) {
        // A segment count of 16 selects CIRCLE16; any other value selects CIRCLE32.
        double[][] table = segments == 16 ? CIRCLE16 : CIRCLE32;
        double cos = Math.cos(spin), sin = Math.sin(spin);
        for (int i = 0; i < segments; i++) {
            // Rotates each table point by spin before scaling, which makes the rings turn with
            // age.
            double x0 = table[i][0] * cos - table[i][1] * sin, y0 = table[i][0] * sin + table[i][1] * cos;
            double x1 = table[i + 1][0] * cos - table[i + 1][1] * sin, y1 = table[i + 1][0] * sin + table[i + 1][1] * cos;
            // Each segment becomes one quad from the outer edge to the inner edge.
            vertex(pose, buffer, at, u, v, x0 * outer, y0 * outer, color, alpha);
            vertex(pose, buffer, at, u, v, x1 * outer, y1 * outer, color, alpha);
            vertex(pose, buffer, at, u, v, x1 * inner, y1 * inner, color, alpha);
            vertex(pose, buffer, at, u, v, x0 * inner, y0 * inner, color, alpha);
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer buffer, Vec3 at, Vec3 u, Vec3 v, double a, double b, int color, float alpha) {
        // Maps planar offsets a and b onto the u and v axes, unpacks 0xRRGGBB into channels, and
        // uses a fixed texture coordinate and light value for every vertex.
        buffer.m_252986_(pose.m_85850_().m_252922_(), (float) (at.f_82479_ + u.f_82479_ * a + v.f_82479_ * b), (float) (at.f_82480_ + u.f_82480_ * a + v.f_82480_ * b), (float) (at.f_82481_ + u.f_82481_ * a + v.f_82481_ * b))
                .m_85950_((color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, alpha).m_7421_(.99609375f, .99609375f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        clear();
    }

    private static final class Seen {
        /**
         * Starts at -1 and Long.MIN_VALUE so the first value read from a player differs and can
         * fire a burst.
         */
        int blast = -1;
        long spiritAt = Long.MIN_VALUE;
    }

    /**
     * born is game time in ticks; type is 0 muzzle, 1 blast contact, 2 impact, 3 chain or 4
     * spirit, going by the callers in this class.
     */
    private record Burst(Vec3 at, Vec3 normal, long born, float power, int type) {
    }
}
