/*
 * Keeps a short list of rebirth events that arrive through accept, and draws each one for a few
 * dozen ticks. accept checks an event and stores it. The client tick drops events that have grown
 * too old. The living-render hook squashes the matching body while it regrows. The level-stage
 * hook draws rings, a burst and spiralling strands at the body's feet, and the GUI hook tints the
 * reborn player's screen. All hooks share the static EVENTS list and level, and each calls sync
 * first, so events never outlive the client level they arrived in.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Rebirth effect: rune rings and rising strands around the returning body, which grows from a thin
// sliver back to its full size, plus a short screen flash for the reborn player.
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class DefyDeathVisuals {
    /**
     * Ticks the body takes to regrow, and the span over which the rune rings and strands climb to
     * full height.
     */
    private static final int LENGTH = 16;
    /**
     * The tick handler drops an event once its age passes this many ticks, two ticks after
     * render's 24-tick fade ends.
     */
    private static final int TOTAL = 26;
    /**
     * Cap on stored events; accept drops the oldest when the cap is reached.
     */
    private static final int MAX = 24;
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    /**
     * Kept in arrival order, so index 0 is the oldest; accept keeps at most one event per target
     * id.
     */
    private static final List<Rebirth> EVENTS = new ArrayList<>();
    /**
     * Level the stored events belong to; null while no client level is loaded.
     */
    private static ClientLevel level;

    private DefyDeathVisuals(){}

    /**
     * Any change of client level, including to null on disconnect, discards every event, because
     * the entity ids and game times in them belong to the old level.
     */
    private static void sync(){
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (level != current){ level = current; EVENTS.clear(); }
    }

    public static void accept(UUID owner,int target,long at,Vec3 origin,Vec3 dimensions){
        sync();
        // Events are dropped without notice when there is no level, the id is negative, a vector
        // is not finite, or the width is outside (0, 8] or the height outside (0, 12].
        if (level == null || target < 0 || !finite(origin) || !finite(dimensions)
                || dimensions.f_82479_ <= 0.0 || dimensions.f_82479_ > 8.0
                || dimensions.f_82480_ <= 0.0 || dimensions.f_82480_ > 12.0) return;
        // A new rebirth for the same id replaces the old one instead of stacking a second effect.
        EVENTS.removeIf(e -> e.target == target);
        // At 24 events the oldest goes first, so the list never grows past MAX.
        if (EVENTS.size() >= MAX) EVENTS.remove(0);
        EVENTS.add(new Rebirth(owner,target,at,origin,dimensions));
    }

    private static boolean finite(Vec3 v){
        return Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_);
    }

    /**
     * Returns the live entity for an event, or null when it is missing, dead or a different entity
     * reusing the id; callers then fall back to the stored origin or skip the body.
     */
    private static Entity entity(Rebirth event){
        Entity entity = level.m_6815_(event.target);
        if (entity == null || !entity.m_6084_()) return null;
        // Entity ids are reused. The first lookup must find the body near the cached death origin;
        // afterward the retained UUID keeps the effect attached to that same entity.
        if (event.entity == null){
            // A squared distance above 36, that is more than six blocks from the death origin,
            // rejects the match; the UUID stays unset, so a later lookup can still succeed.
            if (entity.m_20238_(event.origin) > 36.0) return null;
            event.entity = entity.m_20148_();
        }
        return event.entity.equals(entity.m_20148_()) ? entity : null;
    }

    /**
     * Clamped at zero, so an event stamped ahead of the local clock renders as just started
     * instead of with a negative age.
     */
    private static float age(Rebirth event,float partial){
        return Math.max(0f,level.m_46467_() - event.at + partial);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e){
        if (e.phase != TickEvent.Phase.END) return;
        sync();
        if (level == null) return;
        // Age without partial ticks; an event is removed once it is more than 26 ticks old.
        EVENTS.removeIf(v -> age(v,0f) > TOTAL);
    }

    // The body starts as a thin sliver and grows back through width and height together.
    @SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST)
    public static void body(RenderLivingEvent.Pre<?,?> event){
        sync();
        if (level == null) return;
        for (Rebirth rebirth : EVENTS){
            // Both the id and the resolved entity must match, so a reused id on another mob
            // renders at normal size.
            if (rebirth.target != event.getEntity().m_19879_() || entity(rebirth) != event.getEntity()) continue;
            float age = age(rebirth,event.getPartialTick());
            // From 16 ticks on the body draws unscaled; returning also ends the search, since each
            // id has only one event.
            if (age >= LENGTH) return;
            float t = net.minecraft.util.Mth.m_14036_(age / LENGTH,0f,1f);
            // Smoothstep of t, with zero slope at both ends. At age 8, t = 0.5 gives smooth = 0.5,
            // a scale of 0.675 wide by 0.54 tall; at age 0 it is 0.35 by 0.08.
            float smooth = t * t * (3f - 2f * t);
            float width = 0.35f + 0.65f * smooth;
            // Scaling the pose stack before the entity renders shrinks the whole model; at LOWEST
            // priority this runs after other handlers.
            event.getPoseStack().m_85841_(width,0.08f + 0.92f * smooth,width);
            return;
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event){
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        sync();
        if (level == null || EVENTS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(ENERGY);
        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();

        // Translating by the negative camera position lets all following geometry use world
        // coordinates; the matching pop comes after the loop.
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_,-camera.f_82480_,-camera.f_82481_);
        for (Rebirth rebirth : EVENTS){
            float age = age(rebirth,partial);
            // After 24 ticks the fade has reached zero, so nothing is drawn, though the event
            // stays until the tick cleanup.
            if (age > 24f) continue;
            Entity mob = entity(rebirth);
            // Follows the living body when it resolves, otherwise stays at the death origin.
            Vec3 foot = mob == null ? rebirth.origin : mob.m_20318_(partial);
            // Skipped beyond 48 blocks from the camera.
            if (foot.m_82557_(camera) > 48.0 * 48.0) continue;
            // Width is 0.64 of the hitbox width, clamped to [0.25, 3], and height is clamped to
            // [0.35, 6]; a 0.6-wide entity gives a ring radius of 0.384.
            double width = Math.max(0.25,Math.min(3.0,rebirth.dimensions.f_82479_ * 0.64));
            double height = Math.max(0.35,Math.min(6.0,rebirth.dimensions.f_82480_));
            float fade = 1f - age / 24f;
            float form = net.minecraft.util.Mth.m_14036_(age / LENGTH,0f,1f);
            Vec3 x = new Vec3(1,0,0), y = new Vec3(0,1,0), z = new Vec3(0,0,1);
            Vec3 center = foot.m_82520_(0,height * 0.46,0);

            for (int ring = 0; ring < 3; ring++){
                // Rings climb with form, the first trailing and the third leading by 0.2: at form
                // 0.5 they sit at 0.3, 0.5 and 0.7 of the height.
                double h = height * net.minecraft.util.Mth.m_14036_(form + (ring - 1) * 0.2f,0f,1f);
                double radius = width * (1.0 + 0.12 * Math.sin(age * 0.8 + ring));
                // The middle ring is pale and brighter; the outer two are blue and dimmer.
                NecroVisuals.ring(pose,out,foot.m_82520_(0,h + 0.025,0),x,z,radius,radius * 0.88,
                        ring == 1 ? 0xe5faff : 0x3cacff,fade * (ring == 1 ? 0.65f : 0.35f),
                        age * 0.08 + ring,28);
            }
            // A burst of three crossed rings at the body's centre lasts 6 ticks and fades as it
            // widens by 0.22 of the width per tick.
            float flash = net.minecraft.util.Mth.m_14036_(1f - age / 6f,0f,1f);
            if (flash > 0f) for (int axis = 0; axis < 3; axis++)
                NecroVisuals.ring(pose,out,center,axis == 0 ? x : y,axis == 2 ? x : z,
                        width * (0.25 + age * 0.22),width * 0.1,0xa6ebff,flash * 0.5f,age * 0.11,24);
            // Eight strands, spaced evenly around the feet, rotate slowly with age.
            for (int strand = 0; strand < 8; strand++){
                double angle = strand * 6.2831855f / 8f + age * 0.1;
                Vec3 last = foot.m_82520_(Math.cos(angle) * width * 0.65,0.02,Math.sin(angle) * width * 0.65);
                // Each strand is seven segments that wind about 3.1 radians around the body while
                // rising to height times form, with a wobbling radius.
                for (int segment = 1; segment <= 7; segment++){
                    double t = segment / 7.0;
                    double a = angle + t * 3.1;
                    double ring = width * (0.6 + 0.1 * Math.sin(t * 11 - age * 0.4));
                    Vec3 next = foot.m_82520_(Math.cos(a) * ring,t * height * form + 0.025,Math.sin(a) * ring);
                    // Every third strand (0, 3 and 6) is pale, and strands thin as fade drops.
                    NecroVisuals.ribbon(pose,out,last,next,new Vec3(Math.cos(a),0,Math.sin(a)).m_82490_(0.018 + 0.025 * fade),
                            strand % 3 == 0 ? 0xdcfaff : 0x249eff,fade * 0.74f);
                    last = next;
                }
            }
        }
        pose.m_85849_();
        // Ending this batch here draws the queued quads within this stage.
        buffers.m_109912_(ENERGY);
    }

    @SubscribeEvent
    public static void flash(RenderGuiEvent.Post event){
        sync();
        Minecraft mc = Minecraft.m_91087_();
        if (level == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        for (Rebirth rebirth : EVENTS){
            // Only the player who was reborn sees the flash.
            if (!rebirth.owner.equals(mc.f_91074_.m_20148_())) continue;
            float age = age(rebirth,event.getPartialTick());
            if (age >= 5f) continue;
            // Alpha falls linearly from 28 at age 0 to 0 at age 5 (14 at age 2.5) and is shifted
            // into the top byte of an ARGB colour over a fixed blue.
            int opacity = (int)(28 * (1f - age / 5f));
            event.getGuiGraphics().m_280509_(0,0,mc.m_91268_().m_85445_(),mc.m_91268_().m_85446_(),(opacity << 24) | 0x3b9fff);
            // Only the first matching event is drawn, so overlapping flashes do not stack.
            return;
        }
    }

    private static final class Rebirth {
        final java.util.UUID owner;
        final int target;
        final long at;
        final Vec3 origin, dimensions;
        /**
         * UUID of the resolved entity, set by the first successful lookup in entity().
         */
        java.util.UUID entity;

        Rebirth(java.util.UUID owner,int target,long at,Vec3 origin,Vec3 dimensions){
            this.owner = owner;
            this.target = target;
            this.at = at;
            this.origin = origin;
            this.dimensions = dimensions;
        }
    }
}
