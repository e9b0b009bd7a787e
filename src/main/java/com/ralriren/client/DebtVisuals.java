/*
 * Client-side display of the soul-debt mechanic: it keeps a short queue of timed world effects,
 * draws them in the level, and paints a debt HUD. Server data reaches it through state(), which
 * stores the debt tag on the local player, and through effect(), which queues an effect stamped
 * with the current game time. tick() drops expired effects by kind, spawns particles for some
 * kinds, and calls DebtNetwork.mash() on each fresh jump press while bound. world() renders the
 * queued effects each frame, while hud() and vanillaHealth() replace the vanilla health display.
 * The static fields FX, world, jump and bindingStart are shared by these handlers and reset when
 * the client level changes.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Humanity;
import com.ralriren.nether.DebtNetwork;
import com.ralriren.nether.SoulDebt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class DebtVisuals {
    /**
     * One queued effect: k picks the kind (0 to 4 get a lifetime and drawing), from and to are
     * world positions, and s is the game time when it was queued, so an effect's age is the
     * current game time minus s.
     */
    private record Fx(
            int k,
            Vec3 from,
            Vec3 to,
            long s
    ) {}

    /**
     * Effects in arrival order; effect() caps the list at 64 by dropping the oldest, and both
     * effect() and tick() clear it when the level changes.
     */
    private static final List<Fx> FX = new ArrayList<>();

    /**
     * Level the FX list belongs to; comparing it with the current client level detects a level
     * change, so effects from the old level are dropped instead of being drawn at positions that
     * no longer mean anything.
     */
    private static ClientLevel world;

    /**
     * Jump key state from the previous tick, so a mash is sent once per press rather than on every
     * tick the key is held.
     */
    private static boolean jump;

    /**
     * Game time when Bound last went from zero to positive; hud() measures from it to grow the
     * binding overlay over 14 ticks.
     */
    private static long bindingStart;

    /**
     * Meshes are built once at class load and shared by every effect of that kind.
     */
    private static final SuitMesh LINK = link();
    private static final SuitMesh HAND = hand();
    private static final SuitMesh SOUL = soul();
    /**
     * Both render types use the suit texture; world() flushes both batches at the end of each
     * frame.
     */
    private static final RenderType GLOW =
            RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    private static final RenderType SOLID =
            RenderType.m_110458_(SpawnSuitRenderer.TEXTURE);

    /**
     * A single chain link; chain() repeats it along a line and turns every other link by 90
     * degrees.
     */
    private static SuitMesh link() {
        final SuitMesh.Builder b =
                new SuitMesh.Builder();
        b.link(
                0F, 0F, 0F,
                0F, 1F, 0F,
                0F, 1.8F, 3.4F,
                0.30F, 0xB1A78E);
        return b.build();
    }

    /**
     * Soul shape used by kind 0: a bevelled body, a cone below it pointing down, and two small
     * dark boxes.
     */
    private static SuitMesh soul() {
        final SuitMesh.Builder b =
                new SuitMesh.Builder();
        b.bevelBox(
                0F, 0F, 0F,
                4F, 5F, 3F,
                0.7F, 0xB9FFC0);
        b.cone(
                0F, -1F, 0F,
                0F, -9F, 0F,
                2.5F, 5, 0x37D075);
        // Side -1 and 1 mirror the same small box to x = -1.1 and x = 1.1.
        for (final int side : new int[]{-1, 1}) {
            b.bevelBox(
                    side * 1.1F, 0.6F, 1.6F,
                    0.7F, 1.0F, 0.12F,
                    0.05F, 0x173B25);
        }
        return b.build();
    }

    /**
     * Hand shape used by kind 3: a palm box, four fingers each made of a box and a cone tip, and
     * one extra box off to x = -7.
     */
    private static SuitMesh hand() {
        final SuitMesh.Builder b =
                new SuitMesh.Builder();
        b.bevelBox(
                0F, 0F, 0F,
                12F, 5F, 10F,
                0.7F, 0x714E39);
        // Finger centres fall at x = -4.5, -1.5, 1.5 and 4.5, three units apart and symmetric
        // about zero.
        for (int f = 0; f < 4; f++) {
            final float x =
                    -4.5F + f * 3F;
            b.bevelBox(
                    x, -1F, 8F,
                    2.3F, 3F, 11F,
                    0.30F, 0x65412D);
            b.cone(
                    x, -1F, 13F,
                    x, -6F, 18F,
                    1.0F, 4, 0xD8B387);
        }
        b.bevelBox(
                -7F, -1F, 2F,
                5F, 3F, 3F,
                0.30F, 0x65412D);
        return b.build();
    }

    /**
     * The Bound check must read SoulDebt.data before the new tag is stored under "ralriren_debt",
     * so it compares against the previous state. The tag is dropped when there is no player.
     */
    public static void state(final CompoundTag t) {
        final Minecraft mc =
                Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            if (t.m_128451_("Bound") > 0
                    && SoulDebt.data(mc.f_91074_).m_128451_("Bound") == 0) {
                // The start time is set only on the zero-to-bound transition, so later updates
                // that still carry Bound do not restart the overlay's growth.
                bindingStart = mc.f_91073_.m_46467_();
            }
            mc.f_91074_.getPersistentData().m_128365_("ralriren_debt", t);
        }
    }

    public static void effect(final int k, final Vec3 from, final Vec3 to) {
        final Minecraft mc =
                Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // Same level-change check as tick(), so an effect that arrives before the first tick in a
        // new level still does not share the list with stale effects.
        if (world != mc.f_91073_) {
            FX.clear();
            world = mc.f_91073_;
        }
        // The list works as a FIFO capped at 64: the 65th effect evicts the oldest one.
        if (FX.size() >= 64) {
            FX.remove(0);
        }
        FX.add(new Fx(k, from, to,
                mc.f_91073_.m_46467_()));
    }

    // Lifetime in ticks for each effect kind.
    private static int duration(final int k) {
        return switch (k) {
            // The 55 ticks of kind 0 also appear as literal 55s in world(), where the soul shrinks
            // and fades; they have to change together. Unknown kinds get 1 tick, so tick() removes
            // them once their age reaches 2.
            case 0 -> 55;
            case 1 -> 70;
            case 2 -> 22;
            case 3 -> 80;
            case 4 -> 240;
            default -> 1;
        };
    }

    @SubscribeEvent
    public static void tick(
            final TickEvent.ClientTickEvent e
    ) {
        // Runs once per client tick, after the tick's main work.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        final Minecraft mc =
                Minecraft.m_91087_();
        // Resetting jump as well means a key held through the level change counts as a fresh press
        // on the next tick.
        if (mc.f_91073_ != world) {
            FX.clear();
            world = mc.f_91073_;
            jump = false;
        }
        if (mc.f_91074_ == null
                || mc.f_91073_ == null) {
            return;
        }
        final long now =
                mc.f_91073_.m_46467_();
        // An effect lives while its age is at most its duration; for example kind 2 queued at 100
        // is still kept at 122 and removed at 123 (age 23 > 22).
        FX.removeIf(x ->
                now - x.s > duration(x.k));
        final boolean down =
                mc.f_91066_.f_92089_.m_90857_();
        // Edge detection: a mash is sent only when the key goes from up to down, no screen is
        // open, and the stored debt data shows Bound.
        if (down && !jump
                && mc.f_91080_ == null
                && SoulDebt.data(mc.f_91074_)
                .m_128451_("Bound") > 0) {
            DebtNetwork.mash();
        }
        jump = down;
        for (final Fx x : FX) {
            final long age = now - x.s;
            // Portal kinds emit one particle per tick at ages 9 to 59 for kind 1 and 9 to 69 for
            // kind 3; the angle advances 0.9 radians per tick around an ellipse 1.7 above the
            // origin, 1.2 wide on x and 1.6 tall on y.
            if ((x.k == 1 || x.k == 3)
                    && age > 8
                    && age < duration(x.k) - 10) {
                final double p = age * 0.9;
                mc.f_91073_.m_7106_(ParticleTypes.f_123744_,
                        x.from.f_82479_ + Math.cos(p) * 1.2,
                        x.from.f_82480_ + 1.7
                                + Math.sin(p) * 1.6,
                        x.from.f_82481_,
                        0, 0.02D, 0);
            }
            // Kind 0 emits two particles per tick at ages 29 to 47, jittered by up to 0.125 on x
            // and z and rising 0.025 per tick, the same rate at which world() lifts the soul mesh.
            if (x.k == 0
                    && age > 28
                    && age < 48) {
                for (int j = 0; j < 2; j++) {
                    mc.f_91073_.m_7106_(
                            ParticleTypes.f_123745_,
                            x.from.f_82479_
                                    + (mc.f_91073_
                                    .f_46441_
                                    .m_188500_() - 0.5) * 0.25,
                            x.from.f_82480_ + age * 0.025,
                            x.from.f_82481_
                                    + (mc.f_91073_
                                    .f_46441_
                                    .m_188500_() - 0.5) * 0.25,
                            0, 0.01D, 0);
                }
            }
        }
    }

    @SubscribeEvent
    public static void vanillaHealth(
            final RenderGuiOverlayEvent.Pre e
    ) {
        final LocalPlayer p =
                Minecraft.m_91087_().f_91074_;
        // Vanilla hearts are hidden only while the debt has started, Humanity is not engaged and
        // SuitHud is not showing; in that same case hud() draws an "HP" number in their place.
        if (p != null
                && SoulDebt.started(p)
                && !Humanity.engaged(p)
                && e.getOverlay()
                .id()
                .equals(VanillaGuiOverlay.PLAYER_HEALTH.id())
                && !SuitHud.visible()) {
            e.setCanceled(true);
        }
    }

    public static void hud(
            final GuiGraphics g,
            final int w,
            final int h
    ) {
        final Minecraft mc =
                Minecraft.m_91087_();
        final LocalPlayer p =
                mc.f_91074_;
        // Draws nothing with no player, with the GUI hidden, before the debt starts, in spectator
        // mode, or while Humanity is engaged.
        if (p == null
                || mc.f_91066_.f_92062_
                || !SoulDebt.started(p)
                || p.m_5833_()
                || Humanity.engaged(p)) {
            return;
        }
        final CompoundTag t =
                SoulDebt.data(p);
        final float f =
                SoulDebt.fraction(p);
        // x lines the bar up with the left edge of the 182-pixel vanilla hotbar centred on the
        // screen; y sits just above the hotbar.
        final int x = w / 2 - 91;
        final int y = h - 41;
        // Remaining ticks rounded up to whole seconds: 21 ticks give (21+19)/20 = 2, 20 give 1,
        // and 0 gives 0.
        final int s =
                (t.m_128451_("Remaining") + 19) / 20;
        // The HP text is shown in exactly the case where vanillaHealth() cancels the vanilla
        // hearts.
        if (!SuitHud.visible()) {
            g.m_280056_(mc.f_91062_,
                    "HP " + (int) Math.ceil(p.m_21223_()),
                    x - 42, y - 1, 0xFFE2A9A0, true);
        }
        g.m_280509_(x - 1, y - 2,
                x + 83, y + 8, 0xE9090B0E);
        g.m_280637_(x - 1, y - 2, 84, 10,
                0xFF776B5B);
        // Fill colour by fraction: above 0.4 green, above 0.2 orange, otherwise red; for example f
        // = 0.3 is orange.
        final int col =
                f > 0.4 ? 0xFF7CAF5A
                        : f > 0.2 ? 0xFFCE873D
                        : 0xFFBF243E;
        // The fill spans 78 * f pixels, so f = 0.5 gives 39 pixels; the next fill adds a pale
        // one-pixel highlight on its top row.
        g.m_280509_(x + 2, y + 1,
                x + 2 + (int) (78 * f),
                y + 5, col);
        g.m_280509_(x + 2, y + 1,
                x + 2 + (int) (78 * f),
                y + 2, 0xFFD3D8A7);
        // Nine one-pixel dark dividers at 8-pixel steps split the track into segments and are
        // drawn over the fill.
        for (int i = 1; i < 10; i++) {
            g.m_280509_(x + 2 + i * 8, y + 1,
                    x + 3 + i * 8, y + 5,
                    0x80090B0E);
        }
        // During a Trial the label shows the wave out of 4; otherwise it shows minutes and seconds
        // from s, so s = 125 gives "SOUL DEBT 02:05".
        final String label =
                t.m_128451_("Trial") > 0
                        ? "JUDGMENT "
                        + t.m_128451_("Wave")
                        + " / 4"
                        : String.format(Locale.ROOT,
                        "SOUL DEBT %02d:%02d",
                        s / 60,
                        s % 60);
        // Push, translate, scale and pop keep the 65% text scale and its offset 11 pixels above
        // the bar from affecting later drawing.
        g.m_280168_().m_85836_();
        g.m_280168_()
                .m_252880_(x, y - 11, 0);
        g.m_280168_()
                .m_85841_(0.65F, 0.65F, 1);
        g.m_280056_(mc.f_91062_, label, 0, 0,
                0xFFD9C6AC, true);
        g.m_280168_().m_85849_();
        if (t.m_128451_("Bound") > 0) {
            // spread grows from 0 to 1 over 14 ticks after bindingStart, with the partial tick
            // making it smooth; 7 ticks in it is 0.5, and it then stays at 1.
            final float spread =
                    Math.min(1F,
                            (mc.f_91073_.m_46467_()
                                    - bindingStart
                                    + mc.m_91296_())
                                    / 14F);
            // pulse swings between 0.70 and 0.90 with the player's tick count and is scaled by
            // spread; the spike alpha is pulse * 0xD2, at most about 189 out of 255.
            final float pulse =
                    (0.80F
                            + 0.10F
                            * Mth.m_14031_(p.f_19797_ * 0.2F))
                            * spread;
            // From each screen edge, eight spikes at heights i * h / 7 (top to bottom); each
            // reaches 7% to 17% of the width, varied by sin(i * 2.7) and scaled by spread.
            for (final int side : new int[]{-1, 1}) {
                for (int i = 0; i < 8; i++) {
                    final int yy =
                            i * h / 7;
                    final int edge =
                            side < 0 ? 0 : w;
                    final int reach =
                            (int) (w * (0.12
                                    + 0.05
                                    * Math.sin(i * 2.7)) * spread);
                    for (int row =
                         -(h / 10);
                         row < h / 10;
                         row++) {
                        // Each spike is drawn as one-pixel rows whose length tapers linearly from
                        // reach at its centre row to zero at h / 10 rows away; with h = 240 that
                        // is 24 rows each way, and row 12 has half the reach.
                        final int length =
                                (int) (reach * (1
                                        - Math.abs(row)
                                        / (h / 10.0F)));
                        // Left-side rows start at x = 0; right-side rows end at the screen width.
                        final int xx =
                                side < 0
                                        ? edge : edge - length;
                        g.m_280509_(xx,
                                yy + row,
                                xx + length,
                                yy + row + 1,
                                ((int) (pulse * 0xD2)
                                        << 24) | 0x540E23);
                    }
                }
            }
            // Three wavy rows of chain-like glyphs every 11 pixels across the screen, at about
            // 22%, 50% and 78% of the height, shifted by a sine of amplitude 5% of the height;
            // each glyph is a dark backing, two outlines and a small bar to its right.
            for (int z = 0; z < 3; z++) {
                for (int i = 0;
                     i <= w / 11;
                     i++) {
                    final int xx =
                            i * 11;
                    final int yy =
                            (int) (h * (0.22
                                    + z * 0.28)
                                    + Math.sin(i * 0.08
                                    + z) * h * 0.05);
                    g.m_280509_(xx - 7, yy - 4,
                            xx + 7, yy + 5,
                            0xD00B0D11);
                    g.m_280637_(xx - 6, yy - 3,
                            12, 7,
                            0xFBA69F8B);
                    g.m_280637_(xx - 4, yy - 2,
                            8, 5,
                            0xFF393D3B);
                    g.m_280509_(xx + 4, yy - 1,
                            xx + 9, yy + 1,
                            0xFF878C86);
                }
            }
            // The prompt shows the name of the key currently bound to jump, the same key tick()
            // watches for mashing.
            g.m_280137_(mc.f_91062_,
                    "MASH "
                            + mc.f_91066_.f_92089_
                            .m_90863_()
                            .getString()
                            + "  /  BREAK THE BOND",
                    w / 2,
                    h * 3 / 4,
                    0xFFF0D7B6);
            // Mash progress is capped at 12 steps of 10 pixels, so a full bar is 120 pixels inside
            // the 122-pixel frame.
            final int fill =
                    Math.min(12,
                            t.m_128451_("Mash"));
            g.m_280509_(w / 2 - 61,
                    h * 3 / 4 + 14,
                    w / 2 + 61,
                    h * 3 / 4 + 20,
                    0xFF21191E);
            g.m_280509_(w / 2 - 60,
                    h * 3 / 4 + 15,
                    w / 2 - 60 + fill * 10,
                    h * 3 / 4 + 19,
                    0xFF87F795);
        }
        // While Claim is set, the whole screen gets a translucent vertical red gradient.
        if (t.m_128451_("Claim") > 0) {
            g.m_280024_(0, 0, w, h,
                    0x664B0911,
                    0x99200A13);
        }
    }

    /**
     * Emits one vertex: the position goes through the current pose, 0xRRGGBB is split into 0 to 1
     * channels with a separate alpha (0xFFAD45 gives about 1.0, 0.68, 0.27), and UV, overlay,
     * light and an upward normal are fixed.
     */
    private static void vertex(
            final PoseStack p,
            final VertexConsumer c,
            final Vec3 v,
            final int color,
            final float a
    ) {
        c.m_252986_(p.m_85850_().m_252922_(),
                        (float) v.f_82479_,
                        (float) v.f_82480_,
                        (float) v.f_82481_)
                .m_85950_(
                        ((color >> 16) & 0xFF)
                                / 255F,
                        ((color >> 8) & 0xFF)
                                / 255F,
                        (color & 0xFF)
                                / 255F, a)
                .m_7421_(0.7F, 0.7F)
                .m_86008_(
                        OverlayTexture.f_118083_)
                .m_85969_(
                        15728880)
                .m_252939_(
                        p.m_85850_().m_252943_(),
                        0, 1, 0)
                .m_5752_();
    }

    /**
     * Emits a quad whose long edges run from a to b, offset by -side and +side, so its width is
     * twice the length of side; the vertex order sets the winding.
     */
    private static void ribbon(
            final PoseStack p,
            final VertexConsumer c,
            final Vec3 a,
            final Vec3 b,
            final Vec3 side,
            final int color,
            final float alpha
    ) {
        vertex(p, c, a.m_82546_(side),
                color, alpha);
        vertex(p, c, b.m_82546_(side),
                color, alpha);
        vertex(p, c, b.m_82549_(side),
                color, alpha);
        vertex(p, c, a.m_82549_(side),
                color, alpha);
    }

    /**
     * Draws a sagging chain from a to b as n + 1 link meshes, with n set to 4 links per block of
     * length and clamped to 4..52; a 3-block span gives 12, so 13 links.
     */
    private static void chain(
            final PoseStack p,
            final MultiBufferSource buffers,
            final Vec3 a,
            final Vec3 b,
            final float age
    ) {
        final int n =
                Math.min(52,
                        Math.max(4,
                                (int) (a.m_82554_(b) * 4.0)));
        final Vec3 d =
                b.m_82546_(a);
        for (int i = 0; i <= n; i++) {
            // The sag is sin(q * pi) * 0.45, deepest at the middle, and eases in over the first 8
            // ticks of age, so a new chain starts taut and droops.
            final double q =
                    (double) i / n;
            final Vec3 point =
                    a.m_82549_(d.m_82490_(q))
                            .m_82520_(0, -Math.sin(q * Math.PI)
                                    * 0.45
                                    * Math.sin(Math.min(1F, age / 8F)
                                    * Math.PI / 2),
                                    0);
            p.m_85836_();
            p.m_85837_(point.f_82479_,
                    point.f_82480_,
                    point.f_82481_);
            // Turns the link's +Y onto the chain direction, then turns every other link 90 degrees
            // about that axis so neighbours look interlocked.
            p.m_252781_(new Quaternionf()
                    .rotationTo(
                            new Vector3f(0, 1, 0),
                            new Vector3f(
                                    (float) d.f_82479_,
                                    (float) d.f_82480_,
                                    (float) d.f_82481_)
                                    .normalize()));
            p.m_252781_(
                    Axis.f_252436_
                            .m_252977_(i % 2 * 90));
            LINK.render(p,
                    buffers.m_6299_(SOLID),
                    15728880,
                    OverlayTexture.f_118083_,
                    1, 1, 1, 1);
            p.m_85849_();
        }
    }

    /**
     * Draws a portal as glowing rings that always face the camera around the vertical axis,
     * growing in over 12 ticks and fading over the last 15; with duration 70, age 6 gives e = 0.5.
     */
    private static void portal(
            final PoseStack p,
            final MultiBufferSource buffers,
            final Vec3 c,
            final Vec3 camera,
            final float age,
            final int duration
    ) {
        final float e =
                Math.min(1F, age / 12F)
                        * Math.min(1F,
                        (duration - age) / 15F);
        if (e <= 0) {
            return;
        }
        final double yaw =
                Math.atan2(
                        camera.f_82479_ - c.f_82479_,
                        camera.f_82481_ - c.f_82481_);
        // sideDir is the horizontal vector perpendicular to the line from the portal to the
        // camera, so the ring lies in a plane turned toward the viewer.
        final Vec3 sideDir =
                new Vec3(Math.cos(yaw),
                        0,
                        -Math.sin(yaw));
        final VertexConsumer ring =
                buffers.m_6299_(GLOW);
        final Vec3 axis =
                c.m_82520_(0, 1.65, 0);
        // Three concentric rings of 48 segments each, with radius 1.05 plus 0.11 per layer, a
        // 13-lobe ripple that moves with age, and a vertical stretch of 1.6; the middle ring is
        // orange and the others red.
        for (int layer = 0; layer < 3; layer++) {
            for (int i = 0; i < 48; i++) {
                final double t0 =
                        Math.PI * 2 * i / 48;
                final double t1 =
                        Math.PI * 2 * (i + 1) / 48;
                final double radius =
                        (1.05 + layer * 0.11
                                + 0.025 * Math.sin(
                                t0 * 13
                                        - age * 0.17
                                        + layer)) * e;
                final Vec3 a =
                        axis.m_82549_(sideDir
                                        .m_82490_(Math.cos(t0)
                                                * radius))
                                .m_82520_(0, Math.sin(t0)
                                        * radius
                                        * 1.6, 0);
                final Vec3 b =
                        axis.m_82549_(sideDir
                                        .m_82490_(Math.cos(t1)
                                                * radius))
                                .m_82520_(0, Math.sin(t1)
                                        * radius
                                        * 1.6, 0);
                // The ribbon half-width follows the segment's angle, giving each ring thickness in
                // its own plane.
                final Vec3 depth =
                        sideDir.m_82490_(
                                        Math.cos(t0)
                                                * 0.07)
                                .m_82520_(0,
                                        Math.sin(t0) * 0.10,
                                        0);
                ribbon(p,
                        ring,
                        a,
                        b,
                        depth,
                        layer == 1
                                ? 0xFFAD45
                                : 0xAF2031,
                        e * 0.80F);
                // A dark translucent streak from the centre to 88% of the radius on every segment
                // fills the ring's interior.
                final Vec3 streak =
                        axis.m_82549_(sideDir
                                        .m_82490_(Math.cos(t0)
                                                * radius
                                                * 0.88))
                                .m_82520_(0, Math.sin(t0)
                                        * radius
                                        * 1.4, 0);
                ribbon(p,
                        ring,
                        axis,
                        streak,
                        sideDir.m_82490_(0.09),
                        0x260413,
                        0.34F * e);
            }
        }
    }

    @SubscribeEvent
    public static void world(
            final RenderLevelStageEvent e
    ) {
        // Runs after particles each frame; effects are drawn in world coordinates once the pose is
        // shifted by minus the camera position.
        if (e.getStage() != RenderLevelStageEvent
                .Stage.AFTER_PARTICLES) {
            return;
        }
        final Minecraft mc =
                Minecraft.m_91087_();
        if (mc.f_91073_ == null
                || FX.isEmpty()) {
            return;
        }
        final PoseStack p =
                e.getPoseStack();
        final MultiBufferSource.BufferSource b =
                mc.m_91269_()
                        .m_110104_();
        final Vec3 cam =
                e.getCamera().m_90583_();
        p.m_85836_();
        p.m_85837_(-cam.f_82479_,
                -cam.f_82480_,
                -cam.f_82481_);
        for (final Fx x : FX) {
            // Age includes the partial tick so motion is smooth between ticks; effects outside
            // their lifetime are skipped before drawing.
            final float age =
                    mc.f_91073_.m_46467_()
                            - x.s
                            + e.getPartialTick();
            if (age < 0 || age > duration(x.k)) {
                continue;
            }
            if (x.k == 0) {
                p.m_85836_();
                // The soul sways sideways by up to 0.1, rises 0.025 per tick in step with its
                // particles, and turns with the camera to face the viewer.
                p.m_85837_(
                        x.from.f_82479_
                                + Math.sin(age * 0.17)
                                * 0.10,
                        x.from.f_82480_
                                + age * 0.025,
                        x.from.f_82481_);
                p.m_252781_(
                        e.getCamera().m_253121_());
                // Scale stays at 1.2 until age 30, then shrinks linearly to 0 at age 55 (age 42.5
                // gives 0.6); alpha stays full until age 40 and fades to 0 at 55.
                final float s =
                        age < 30
                                ? 1.20F
                                : Math.max(0, (55 - age)
                                / 25F) * 1.20F;
                p.m_85841_(s, s, s);
                SOUL.render(p,
                        b.m_6299_(GLOW),
                        15728880,
                        OverlayTexture.f_118083_,
                        1, 1, 1,
                        Math.min(1F,
                                (55 - age) / 15F));
                p.m_85849_();
            }
            if (x.k == 1 || x.k == 3) {
                portal(p, b, x.from, cam,
                        age, duration(x.k));
                if (x.k == 3) {
                    // The hand flies from 1.7 above the portal toward 1 above the target; the lerp
                    // factor (age - 20) / 50 is clamped to 0..0.8, so it waits until age 20 and
                    // stops 80% of the way at age 60.
                    final Vec3 target =
                            x.to.m_82520_(0, 1, 0);
                    final Vec3 start =
                            x.from.m_82520_(0, 1.7, 0);
                    final Vec3 pos =
                            start.m_165921_(
                                    target,
                                    Mth.m_14036_(
                                            (age - 20)
                                                    / 50F,
                                            0, 0.8F));
                    final Vec3 d =
                            target.m_82546_(start);
                    p.m_85836_();
                    p.m_85837_(
                            pos.f_82479_,
                            pos.f_82480_,
                            pos.f_82481_);
                    // Turns the hand's +Z toward the target.
                    p.m_252781_(
                            new Quaternionf()
                                    .rotationTo(
                                            new Vector3f(0, 0, 1),
                                            new Vector3f(
                                                    (float) d.f_82479_,
                                                    (float) d.f_82480_,
                                                    (float) d.f_82481_)
                                                    .normalize()));
                    p.m_85841_(1.6F, 1.6F, 1.6F);
                    HAND.render(p,
                            b.m_6299_(SOLID),
                            15728880,
                            OverlayTexture.f_118083_,
                            1, 1, 1, 1);
                    p.m_85849_();
                }
            }
            if (x.k == 2) {
                // The chain reaches from its origin to the target over the first 6 ticks of age.
                chain(p, b, x.from,
                        x.from.m_165921_(x.to,
                                Math.min(1F, age / 6F)),
                        age);
            }
            if (x.k == 4) {
                // The cage is hidden while the local player stands within one block of it (squared
                // distance under 1) and either views in first person as itself or is not Bound.
                final boolean entering =
                        mc.f_91074_ != null
                                && mc.f_91066_
                                .m_92176_()
                                .m_90612_()
                                && mc.m_91288_()
                                == mc.f_91074_
                                && mc.f_91074_
                                .m_20182_()
                                .m_82557_(x.from) < 1;
                final boolean stepping =
                        mc.f_91074_ != null
                                && mc.f_91074_
                                .m_20182_()
                                .m_82557_(x.from) < 1
                                && SoulDebt.data(mc.f_91074_)
                                .m_128451_("Bound") == 0;
                if (!entering && !stepping) {
                    // Three rings at heights 0.4, 0.9 and 1.4 and radius 0.48, each built from 12
                    // segments of 30 degrees; each segment is a 0.34-tall band with a chain along
                    // its middle line.
                    for (int ring2 = 0; ring2 < 3; ring2++) {
                        for (int i = 0; i < 12; i++) {
                            final double t0 =
                                    Math.PI * i / 6;
                            final double t1 =
                                    Math.PI
                                            * (i + 1) / 6;
                            final Vec3 a =
                                    x.from.m_82520_(
                                            Math.cos(t0) * 0.48,
                                            0.4 + ring2 * 0.5,
                                            Math.sin(t0) * 0.48);
                            final Vec3 bb =
                                    x.from.m_82520_(
                                            Math.cos(t1) * 0.48,
                                            0.4 + ring2 * 0.5,
                                            Math.sin(t1) * 0.48);
                            ribbon(p,
                                    b.m_6299_(SOLID),
                                    a,
                                    bb,
                                    new Vec3(0, 0.17, 0),
                                    0x80172C,
                                    1);
                            chain(p,
                                    b,
                                    a.m_82520_(0, 0.17, 0),
                                    bb.m_82520_(0, 0.17, 0),
                                    age);
                        }
                    }
                }
            }
        }
        // The pose pop undoes the camera shift; GLOW and SOLID are then flushed so this frame's
        // effects draw during this stage.
        p.m_85849_();
        b.m_109912_(GLOW);
        b.m_109912_(SOLID);
    }
}
