/*
 * Draws client-side effects for the mod's chain, cloak and jet powers, plus a small humanity
 * banner on the HUD. Finisher calls queue Saw marks in a bounded static list; the tick handler
 * prunes them, and the AFTER_PARTICLES pass replays them as chains that fly from the attacker to
 * the victim's neck and then circle it. The same pass draws hostage spirals, budgeted radial
 * hostages and ambush cloaks for nearby players. Every chain link goes through drawLink, and the
 * pass flushes the METAL and ENERGY batches at its end. sync clears the list whenever the client's
 * level object changes; boots is not an event handler, so its caller supplies the suit model and
 * pose.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.CloakSurface;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Ambush;
import com.ralriren.common.Bonding;
import com.ralriren.common.ChainDefense;
import com.ralriren.common.Hostage;
import com.ralriren.common.Humanity;
import com.ralriren.common.Warhead;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class PowerVisuals {
    /**
     * One finisher effect: the attacker's UUID, the victim's entity id in the current level, and
     * the level time at which the effect began.
     */
    private record Saw(UUID owner, int victim, long at) {}

    /**
     * Ordered oldest first, because finisher appends; it holds at most 12 marks, and tick drops
     * any mark older than 41 ticks.
     */
    private static final List<Saw> SAWS = new ArrayList<>();
    /**
     * Level seen by the last sync, compared by reference; entity ids and times in SAWS only make
     * sense for this level.
     */
    private static ClientLevel level;

    /**
     * ENERGY carries rings, ribbons and auras, and METAL carries chain links; both use the suit
     * texture and are flushed explicitly at the end of render.
     */
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    private static final RenderType METAL = RenderType.m_110458_(SpawnSuitRenderer.TEXTURE);
    /**
     * Meshes are built once at class load, and one cloak instance is shared by every ambushing
     * player.
     */
    private static final SuitMesh LINK = link();
    private static final SuitMesh JET = jet();
    private static final CloakSurface AMBUSH_CLOAK = new CloakSurface();

    /**
     * Two nested cones: a wider green outer flame and a shorter, paler inner one.
     */
    private static SuitMesh jet() {
        SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.0F);
        b.cone(0.0F, 0.0F, 0.0F, 0.0F, 52.0F, -16.0F, 1.4F, 5, 0x59FF83);
        b.cone(0.0F, 0.0F, -0.03F, 0.0F, 25.0F, -9.0F, 0.65F, 5, 0xDAFFAA);
        return b.build();
    }

    /**
     * One chain link plus a small cone, reused for every link drawn by drawLink.
     */
    private static SuitMesh link() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.link(0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.4F, 1.1F, 0.12F, 0xB5C5C2);
        b.cone(0.5F, 0.0F, 0.0F, 1.5F, -0.6F, 0.0F, 0.22F, 3, 0xD5E5DC);
        return b.build();
    }

    /**
     * sync runs first, so a level change clears the old marks before this one is added rather than
     * wiping it afterwards. At the cap, index 0 (the oldest) is removed; the 13th call drops the
     * first mark.
     */
    public static void finisher(UUID owner, int victim, long at) {
        sync();
        if (SAWS.size() >= 12) {
            SAWS.remove(0);
        }
        SAWS.add(new Saw(owner, victim, at));
    }

    /**
     * Both SAWS and level are static, so any of the three entry points can be the first to notice
     * a new level.
     */
    private static void sync() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (level != current) {
            level = current;
            SAWS.clear();
        }
    }

    /**
     * Runs once per tick, in the END phase. A mark made at time 100 is removed at time 142, since
     * 142 - 100 = 42 > 41; render stops drawing it after age 36.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        sync();
        if (level == null) {
            return;
        }
        SAWS.removeIf(item -> level.m_46467_() - item.at > 41L);
    }

    /**
     * Translating the pose by the negative camera position lets every effect below use world
     * coordinates directly; the matching pop is at the end.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        sync();
        if (level == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        pose.m_85836_();
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        // Finisher chains reach the victim over 7 ticks, then wrap and spin around its neck.
        for (Saw mark : SAWS) {
            // Marks stay in the list while their attacker or victim is unloaded, fails the check,
            // or ChainDefense no longer finds the attacker eligible; they are only skipped here.
            Player attacker = level.m_46003_(mark.owner);
            Entity victim = level.m_6815_(mark.victim);
            if (attacker == null || victim == null || !victim.m_6084_() || !ChainDefense.eligible(attacker)) {
                continue;
            }
            // Adding the partial tick smooths motion between ticks; a mark time ahead of the level
            // clock gives a negative age and is skipped.
            float age = (float)(level.m_46467_() - mark.at) + partial;
            if (age < 0.0F || age > 36.0F) {
                continue;
            }
            // The neck sits at 80% of the victim's height. A victim 0.6 wide gets a radius of
            // max(0.19, 0.276) = 0.276. At age 3.5 reach is 0.5, so the chains end halfway; spin
            // starts at age 7 and adds 0.44 radians per tick.
            Vec3 neck = victim.m_20318_(partial).m_82520_(0.0, victim.m_20206_() * 0.8, 0.0);
            double radius = Math.max(0.19, victim.m_20205_() * 0.46);
            float reach = Mth.m_14036_(age / 7.0F, 0.0F, 1.0F);
            float spin = Math.max(0.0F, age - 7.0F) * 0.44F;
            Vec3 from = attacker.m_20318_(partial).m_82520_(0.0, 1.05, 0.0);
            Vec3 end = from.m_165921_(neck, reach);
            // Light is sampled once, at the attacker's block, and reused for every link of this
            // mark.
            int light = LevelRenderer.m_109541_(level, attacker.m_20183_());
            // Three parallel chains from the attacker toward the neck.
            for (int side = -1; side <= 1; side++) {
                // The outer chains start 0.18 to each side and 0.11 up or down; the link count is
                // one per 0.14 blocks, from 1 to 96, so a 3.5-block span gives 25 links.
                Vec3 start = from.m_82520_(side * 0.18, side * 0.11, 0.0);
                Vec3 diff = end.m_82520_(0.0, side * 0.11, 0.0).m_82546_(start);
                int links = Math.min(96, Math.max(1, (int)(diff.m_82553_() / 0.14)));
                for (int i = 0; i < links; i++) {
                    float t = (float)i / links;
                    // The sine term sags the middle of each chain by up to 0.12 and leaves both
                    // ends level.
                    Vec3 at = start.m_82549_(diff.m_82490_(t)).m_82520_(0.0, -Math.sin(t * Math.PI) * 0.12, 0.0);
                    drawLink(attacker, pose, buffers, at, diff, (i & 1) * (float)Math.PI * 0.5F, light);
                }
            }
            // Once the chains arrive they become three rings around the neck, offset 0.11 in
            // height and 0.15 radians apart. Each ring gets radius × 50 links clamped to 16–72, so
            // a 0.276 radius gives 13, raised to 16. Links face along the circle's tangent and bob
            // with sin(3·angle + spin).
            if (reach >= 1.0F) {
                for (int strand = -1; strand <= 1; strand++) {
                    int links = Math.min(72, Math.max(16, (int)(radius * 50.0)));
                    for (int i = 0; i < links; i++) {
                        double angle = i * Math.PI * 2.0 / links + spin + strand * 0.15;
                        Vec3 at = neck.m_82520_(Math.cos(angle) * radius,
                                strand * 0.11 + Math.sin(angle * 3.0 + spin) * 0.025, Math.sin(angle) * radius);
                        drawLink(attacker, pose, buffers, at, new Vec3(-Math.sin(angle), 0.0, Math.cos(angle)),
                                (i & 1) * (float)Math.PI * 0.5F, light);
                    }
                }
                NecroVisuals.ring(pose, buffers.m_6299_(ENERGY), neck, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0),
                        radius + 0.08, radius + 0.02, 0x7DFF9E, 0.42F, spin, 32);
            }
        }

        // Hostage and ambush effects of players within 72 blocks; radial hostages share one link budget.
        int radialLinks = 1_400;
        for (AbstractClientPlayer attacker : level.m_6907_()) {
            // Squared distances avoid a square root; 72 × 72 is the cutoff radius squared.
            if (attacker.m_20238_(cam) > 72.0 * 72.0) {
                continue;
            }
            float hostage = ClientCombatState.cooldown(attacker, "HostageTicks", partial);
            float saw = ClientCombatState.cooldown(attacker, "HostageSawTicks", partial);
            if (hostage > 0.0F || saw > 0.0F) {
                renderHostage(pose, buffers, attacker, partial, hostage, saw);
            }
            // Tag type 10 is NBT's compound type, so each entry is a compound with Entity, UUID,
            // Hold and Saw.
            ListTag bound = Bonding.data(attacker).m_128437_("BattlefieldHostages", 10);
            if (!bound.isEmpty()) {
                // This counts the victims that will be drawn (found, passing the check, within 48
                // blocks) so the remaining budget can be split among them. With 10 visible and
                // 1400 left each gets 140; with none, max(1, …) avoids dividing by zero.
                int visible = 0;
                for (int i = 0; i < bound.size(); i++) {
                    Entity victim = level.m_6815_(bound.m_128728_(i).m_128451_("Entity"));
                    if (victim != null && victim.m_6084_() && victim.m_20238_(cam) < 48.0 * 48.0) {
                        visible++;
                    }
                }
                int share = Math.max(0, Math.min(180, radialLinks / Math.max(1, visible)));
                for (int i = 0; i < bound.size(); i++) {
                    CompoundTag entry = bound.m_128728_(i);
                    Entity victim = level.m_6815_(entry.m_128451_("Entity"));
                    // A victim is drawn only if the UUID stored in the entry matches the entity
                    // now at that id, and it lies within 48 blocks.
                    if (victim == null || !victim.m_6084_() || !entry.m_128403_("UUID")
                            || !entry.m_128342_("UUID").equals(victim.m_20148_()) || victim.m_20238_(cam) >= 48.0 * 48.0) {
                        continue;
                    }
                    // Hold and Saw are stored counts; subtracting the time given by
                    // ClientCombatState.since yields the ticks left now, and entries with both at
                    // zero are skipped.
                    float elapsed = ClientCombatState.since(attacker, partial);
                    float hold = Math.max(0.0F, entry.m_128451_("Hold") - elapsed);
                    float cut = Math.max(0.0F, entry.m_128451_("Saw") - elapsed);
                    if (hold <= 0.0F && cut <= 0.0F) {
                        continue;
                    }
                    double distance = victim.m_20238_(cam);
                    // Detail falls with distance: 180 under 16 blocks, 64 under 32 and 28 beyond,
                    // also capped by the share and the budget left. A share of 140 at 20 blocks
                    // gives 64.
                    int detail = Math.min(radialLinks, Math.min(share, distance < 16.0 * 16.0 ? 180
                        : distance < 32.0 * 32.0 ? 64 : 28));
                    // Only links actually drawn are charged; ribbons and rings cost nothing.
                    radialLinks -= renderHostage(pose, buffers, attacker, victim, partial, hold, cut, detail, true);
                }
            }
            float ambush = ClientCombatState.cooldown(attacker, "AmbushTicks", partial);
            if (ambush > 0.0F) {
                renderAmbush(pose, buffers, attacker, partial, ambush);
            }
        }
        // Ending both batches makes everything queued on them draw in this stage.
        pose.m_85849_();
        buffers.m_109912_(METAL);
        buffers.m_109912_(ENERGY);
    }

    /**
     * Links sit at the midpoints (i + 0.5)/links, one per 0.19 blocks, from 1 to 72; sag lowers
     * the middle as in the finisher chains.
     */
    private static void chain(Player player, PoseStack pose, MultiBufferSource buffers, Vec3 from, Vec3 to,
                              int light, float sag) {
        Vec3 delta = to.m_82546_(from);
        int links = Math.min(72, Math.max(1, (int)(delta.m_82553_() / 0.19)));
        for (int i = 0; i < links; i++) {
            float t = (i + 0.5F) / links;
            Vec3 at = from.m_82549_(delta.m_82490_(t)).m_82520_(0.0, -Math.sin(t * Math.PI) * sag, 0.0);
            drawLink(player, pose, buffers, at, delta, (i & 1) * (float)Math.PI * 0.5F, light);
        }
    }

    /**
     * A player's single hostage: the victim id comes from the bond tag, and it is drawn
     * non-radially with a spiral budget of 600.
     */
    private static void renderHostage(PoseStack pose, MultiBufferSource buffers, Player hunter, float partial,
                                      float hold, float saw) {
        Entity victim = level.m_6815_(Bonding.data(hunter).m_128451_("HostageEntity"));
        if (victim != null) {
            renderHostage(pose, buffers, hunter, victim, partial, hold, saw, 600, false);
        }
    }

    /**
     * Returns the number of links drawn through drawLink that were counted: radial arm links and
     * spiral links. Non-radial arm chains go through chain and are not counted.
     */
    private static int renderHostage(PoseStack pose, MultiBufferSource buffers, Player hunter, Entity victim,
                                     float partial, float hold, float saw, int budget, boolean radial) {
        Vec3 home = hunter.m_20318_(partial);
        Vec3 at = victim.m_20318_(partial);
        double radius = Math.max(0.25, victim.m_20205_() * 0.57);
        int light = LevelRenderer.m_109541_(level, hunter.m_20183_());
        int spent = 0;
        // While sawing the chains are fully extended. Otherwise hold counts down from
        // Hostage.HOLD, so HOLD - hold is the elapsed time, and reach grows over 9 ticks: 4.5
        // ticks in, the chains are halfway.
        float reach = saw > 0.0F ? 1.0F : Mth.m_14036_((Hostage.HOLD - hold) / 9.0F, 0.0F, 1.0F);
        Vec3 chest = at.m_82520_(0.0, victim.m_20206_() * 0.6, 0.0);
        Vec3 neck = at.m_82520_(0.0, victim.m_20206_() * 0.8, 0.0);
        // The two rotation fields of the hunter are interpolated and turned into radians; sideAxis
        // is a horizontal unit vector used to spread the chains sideways.
        float yaw = Mth.m_14189_(partial, hunter.f_20884_, hunter.f_20883_) * ((float)Math.PI / 180.0F);
        Vec3 sideAxis = new Vec3(Mth.m_14089_(yaw), 0.0, Mth.m_14031_(yaw));
        for (int side = -1; side <= 1; side++) {
            // The middle chain only appears while sawing.
            if (side == 0 && saw <= 0.0F) {
                continue;
            }
            // The side chains start 0.26 out along sideAxis at 86% of the hunter's height, capped
            // at 1.55; the middle chain starts at 0.85.
            Vec3 from = home.m_82549_(sideAxis.m_82490_(side * 0.26))
                    .m_82520_(0.0, side == 0 ? 0.85 : Math.min(1.55, hunter.m_20206_() * 0.86), 0.0);
            Vec3 end = from.m_165921_(chest.m_82549_(sideAxis.m_82490_(side * 0.16)), reach);
            if (!radial) {
                chain(hunter, pose, buffers, from, end, light, 0.18F);
                continue;
            }
            // Radial hostages show arm chains only early in the hold; with too little budget left
            // the chain becomes a ribbon.
            if (hold > Hostage.HOLD - 14.0F) {
                // With at least 16 links left, this draws one link per 0.30 blocks, at most 28,
                // capped by what remains; otherwise a free ribbon stands in.
                if (budget - spent >= 16) {
                    int links = Math.min(28, Math.max(1, (int)(from.m_82554_(end) / 0.30)));
                    links = Math.min(links, budget - spent);
                    Vec3 delta = end.m_82546_(from);
                    for (int i = 0; i < links; i++) {
                        drawLink(hunter, pose, buffers, from.m_165921_(end, (i + 0.5) / links), delta,
                            (i & 1) * (float)Math.PI * 0.5F, light);
                    }
                    spent += links;
                } else {
                    NecroVisuals.ribbon(pose, buffers.m_6299_(ENERGY), from, end,
                        sideAxis.m_82490_(0.018), 0xA3B5AC, 0.60F);
                }
            }
        }
        // The spiral waits until the chains reach the chest.
        if (reach < 1.0F) {
            return spent;
        }
        // The helix runs from 5.5% to 92% of the victim's height with 1.65 turns per block,
        // clamped to 2.25–8. It wants 31 links per block, clamped to 48–144. A 1.8-tall victim
        // gets 2.97 turns and 55 links; with a budget of 180 and 2 strands, 90 are allowed, so 55
        // are used.
        int strands = saw > 0.0F ? 3 : 2;
        float spin = saw > 0.0F ? (Hostage.SAW - saw + partial) * 0.55F : 0.0F;
        double height = victim.m_20206_();
        double bottom = height * 0.055;
        double span = height * 0.865;
        double turns = Math.max(2.25, Math.min(8.0, height * 1.65));
        int desired = Math.min(144, Math.max(48, (int)(height * 31.0)));
        int remaining = Math.max(0, budget - spent);
        // Below 48 remaining links, a radial spiral falls back to one strand of 12 ribbon segments
        // that draw no links.
        boolean simple = radial && remaining < 48;
        int links = simple ? 12 : Math.min(desired, Math.max(8, remaining / strands));
        if (simple) {
            strands = 1;
        }
        for (int strand = 0; strand < strands; strand++) {
            // Strands are spaced evenly around the circle, and all rotate together by spin while
            // sawing.
            double phase = strand * ((float)Math.PI * 2.0F) / strands + spin;
            Vec3 last = null;
            // The ribbon mode needs links + 1 points to make links segments, so t runs from 0 to 1
            // inclusive; link mode uses midpoints.
            for (int i = 0; i < (simple ? links + 1 : links); i++) {
                double t = simple ? (double)i / links : (i + 0.5) / links;
                double angle = phase + t * turns * ((float)Math.PI * 2.0F);
                // Height falls as t grows, so the spiral is traced from the top downward.
                Vec3 point = at.m_82520_(Math.cos(angle) * radius, bottom + span * (1.0 - t),
                        Math.sin(angle) * radius);
                // The tangent is the derivative of the point with respect to t, so each link lies
                // along the helix.
                Vec3 tangent = new Vec3(-Math.sin(angle) * radius * turns * ((float)Math.PI * 2.0F), -span,
                        Math.cos(angle) * radius * turns * ((float)Math.PI * 2.0F));
                if (simple) {
                    if (last != null) {
                        NecroVisuals.ribbon(pose, buffers.m_6299_(ENERGY), last, point,
                            new Vec3(Math.cos(angle), 0.0, Math.sin(angle)).m_82490_(0.035),
                            0x899D95, 0.88F);
                    }
                    last = point;
                } else {
                    drawLink(hunter, pose, buffers, point, tangent, (i & 1) * (float)Math.PI * 0.5F, light);
                    spent++;
                }
            }
        }
        if (saw > 0.0F) {
            NecroVisuals.ring(pose, buffers.m_6299_(ENERGY), neck, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0),
                    radius + 0.12, radius + 0.03, 0x67FF87, 0.45F, spin, 24);
        }
        return spent;
    }

    /**
     * Three phases by age: for 6 ticks the cloak flies from the hunter to 58% of the victim's
     * height, it holds on the victim until tick 26, then it flies from the stored return point
     * back to the hunter over 14 ticks. The first two phases need the victim and draw nothing
     * without it.
     */
    private static void renderAmbush(PoseStack pose, MultiBufferSource buffers, Player hunter, float partial,
                                     float remaining) {
        float age = Ambush.DURATION - remaining;
        CompoundTag tag = Bonding.data(hunter);
        Entity victim = level.m_6815_(tag.m_128451_("AmbushEntity"));
        Vec3 home = hunter.m_20318_(partial).m_82520_(0.0, 1.2, 0.0);
        Vec3 center;
        if (age < 6.0F) {
            if (victim == null) {
                return;
            }
            Vec3 target = victim.m_20318_(partial).m_82520_(0.0, victim.m_20206_() * 0.58, 0.0);
            center = home.m_165921_(target, Mth.m_14036_(age / 6.0F, 0.0F, 1.0F));
        } else if (age < 26.0F) {
            if (victim == null) {
                return;
            }
            center = victim.m_20318_(partial).m_82520_(0.0, victim.m_20206_() * 0.58, 0.0);
        } else {
            Vec3 tossed = new Vec3(tag.m_128459_("AmbushReturnX"), tag.m_128459_("AmbushReturnY"),
                    tag.m_128459_("AmbushReturnZ"));
            center = tossed.m_165921_(home, Mth.m_14036_((age - 26.0F) / 14.0F, 0.0F, 1.0F));
        }
        float width = tag.m_128457_("AmbushWidth");
        float height = tag.m_128457_("AmbushHeight");
        // wrap rises 0→1, holds, then falls back. At age 33 the centre is halfway home and wrap is
        // 0.5.
        float wrap = age < 6.0F ? Mth.m_14036_(age / 6.0F, 0.0F, 1.0F)
                : age < 26.0F ? 1.0F : Mth.m_14036_(1.0F - (age - 26.0F) / 14.0F, 0.0F, 1.0F);
        // The floors keep the cloak visible when the stored size is small or zero.
        AMBUSH_CLOAK.renderAmbush(pose, buffers, LevelRenderer.m_109541_(level, hunter.m_20183_()), hunter, center,
                Math.max(0.6F, width), Math.max(1.2F, height), hunter.f_19797_ + partial, wrap);
        NecroVisuals.ring(pose, buffers.m_6299_(ENERGY), center, new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0),
                0.70, 0.64, 0x72FF93, 0.28F, (hunter.f_19797_ + partial) * 0.12F, 20);
        // Arm chains show only during the opening flight.
        if (age < 6.0F && victim != null) {
            int light = LevelRenderer.m_109541_(level, hunter.m_20183_());
            for (int side = -1; side <= 1; side += 2) {
                chain(hunter, pose, buffers, home.m_82520_(side * 0.30, 0.38, 0.0),
                        center.m_82520_(side * 0.15, 0.0, 0.0), light, 0.09F);
            }
        }
    }

    /**
     * Draws nothing unless Bonding is active and the player is boosting under the first state
     * check, posing a jump, or charging the hell_jump ability. Power is 0.3 + 0.7 × the charge
     * while charging, otherwise max(boost, jump)/5 capped at 1: a boost of 2.5 gives 0.5, and an
     * active Warhead forces jump ≥ 6, so power is 1.
     */
    public static void boots(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player,
                             SpawnSuitModel model, float partial) {
        float boost = ClientCombatState.cooldown(player, "BoostTicks", partial);
        float jump = ClientCombatState.cooldown(player, "JumpPose", partial);
        if (Warhead.active(player)) {
            jump = Math.max(jump, 6.0F);
        }
        // stored is the live charge fraction while charging, else the saved JumpPower; it widens
        // the aura and scales the flames.
        boolean charging = AbilityCharge.id(player).endsWith("hell_jump");
        float stored = charging ? AbilityCharge.fraction(player, partial)
            : Bonding.data(player).m_128457_("JumpPower");
        if (!((Bonding.active(player) && ((player.m_21255_() && boost > 0.0F) || jump > 0.0F || charging)))) {
            return;
        }
        float power = charging ? 0.3F + 0.7F * stored : Math.min(1.0F, Math.max(boost, jump) / 5.0F);
        // For each side this applies the leg part and then the matching shin, then moves to the
        // sole; each pass pops its own push.
        for (int side = 0; side < 2; side++) {
            pose.m_85836_();
            ((side == 0 ? model.f_102813_ : model.f_102814_)).m_104299_(pose);
            ((side == 0 ? model.rightShin : model.leftShin)).m_104299_(pose);
            pose.m_85837_(0.0, 12.2F / 32.0F, -0.1);
            if (!charging) {
                // The jet is skipped while charging; it uses a constant packed light and takes
                // power as its last tint argument.
                JET.render(pose, buffers.m_6299_(RenderType.m_110488_(SpawnSuitRenderer.TEXTURE)),
                        15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, power);
            }
            VertexConsumer out = buffers.m_6299_(ENERGY);
            NecroVisuals.aura(pose, out, player.f_19797_ + partial, power, 0.12F * (1.0F + stored));
            if (jump > 0.0F || charging) {
                NecroVisuals.volatileFlames(pose, out, player.f_19797_ + partial, power * stored, 0.32F);
            }
            if (!charging) {
                // Four trailing ribbons of 10 segments wave over time; their width shrinks from
                // 0.116 to 0.016 and their alpha fades to zero at the tip.
                for (int strand = 0; strand < 4; strand++) {
                    Vec3 last = Vec3.f_82478_;
                    for (int j = 1; j <= 10; j++) {
                        float t = j / 10.0F;
                        double wave = Math.sin(t * 14.0F - player.f_19797_ * 0.85 + strand) * 0.085 * t;
                        Vec3 next = new Vec3(wave, t * 4.0,
                                -t * 0.9 + Math.cos(t * 11.0F - player.f_19797_ * 0.6 + strand) * 0.075 * t);
                        NecroVisuals.ribbon(pose, out, last, next, (strand % 2 == 0
                                ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 0.0, 1.0)).m_82490_(
                                0.10 * (1.0F - t) + 0.016), strand == 0 ? 0xDEFFAB : 0x49FF71,
                                (1.0F - t) * power * 0.85F);
                        last = next;
                    }
                }
            }
            pose.m_85849_();
        }
    }

    /**
     * Skips near-zero directions, which cannot be normalised; otherwise it rotates the link's +Y
     * axis onto the direction and tints the link with the player's ChainGlow colour.
     */
    private static void drawLink(Player player, PoseStack pose, MultiBufferSource buffers, Vec3 at,
                                 Vec3 direction, float roll, int light) {
        if (direction.m_82556_() < 1.0E-3) {
            return;
        }
        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F),
                new Vector3f((float)direction.f_82479_, (float)direction.f_82480_, (float)direction.f_82481_)
                        .normalize()));
        // Roll about the chain axis; callers turn every other link a quarter turn.
        pose.m_252781_(Axis.f_252436_.m_252961_(roll));
        LINK.render(pose, buffers.m_6299_(METAL), light, OverlayTexture.f_118083_,
                ChainGlow.red(player), ChainGlow.green(player), ChainGlow.blue(player), 1.0F);
        pose.m_85849_();
    }

    /**
     * Hidden with no local player, while the client option flag is set, or when Humanity is not
     * engaged. The cooldown is shown in whole seconds rounded up, so 21 ticks shows 2s. The banner
     * is centred 64 pixels above the bottom, with a dark box and a one-pixel accent line under the
     * text.
     */
    @SubscribeEvent
    public static void humanHud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_ || !Humanity.engaged(player)) {
            return;
        }
        int cd = (int)Math.ceil(ClientCombatState.cooldown(player, "HumanityCooldown",
            event.getPartialTick()) / 20.0F);
        String text = Humanity.human(player)
            ? "HUMANITY  |  " + (cd > 0 ? "Reclaim in " + cd + "s"
                : ClientRegistration.BATTLE.m_90863_().getString() + "  Reclaim suit")
            : "HUMANITY  |  The living skin shifts";
        int w = mc.f_91062_.m_92895_(text);
        int x = (mc.m_91268_().m_85445_() - w) / 2;
        int y = mc.m_91268_().m_85446_() - 64;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280509_(x - 7, y - 5, x + w + 7, y + 13, 0xB8091010);
        graphics.m_280509_(x - 7, y + 12, x + w + 7, y + 13, 0xFF40765E);
        graphics.m_280056_(mc.f_91062_, text, x, y, 0xFFA9D6B9, true);
    }
}
