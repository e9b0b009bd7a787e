/*
 * Runs a server-side forward leap. request checks the player and spends necroplasm, stores the
 * flight state in the bond compound and pushes the launch velocity. tickPlayer then drives the
 * player each tick from that stored state until a landing, a timeout or a failed check calls stop.
 * The flight clock (WarheadAge) stays at 0 until acceptedMove confirms the client rose past the
 * takeoff point, and a launch that is never confirmed is cancelled after 20 ticks. Event handlers
 * cancel fall damage during flight and clear the state on death, clone, login, logout, respawn and
 * dimension change.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Knight subclass ability: a forced forward leap that bursts on landing.
@Mod.EventBusSubscriber(modid = "ralriren")
public final class Warhead {
    /**
     * LAUNCH is {horizontal speed, vertical speed, flight ticks}, computed once at class load.
     * COOLDOWN and MAX_FLIGHT are counted in ticks. If HellJump.arc reported 20 ticks, travel
     * would be FORWARD / ((1-0.91^20)/0.09) ≈ 8 / 9.43 ≈ 0.85 blocks per tick at launch.
     */
    public static final String ID = "ralriren:warhead"; public static final int COST = 20, COOLDOWN = 600, MAX_FLIGHT = 160; public static final double HEIGHT = 20.0, FORWARD = 8.0; private static final double[] LAUNCH = solveLaunch(); private Warhead(){}
    public static boolean active(Player p){ return Bonding.data(p).m_128471_("WarheadActive"); }
    /**
     * Gives a fractional flight age for smooth animation: the world time since WarheadAt plus the
     * partial tick t, clamped to 0..MAX_FLIGHT. For example, a start at 1000, a current time of
     * 1005 and t=0.5 give 5.5. When no flight is active it reports MAX_FLIGHT, as if the flight
     * were finished.
     */
    public static float age(Player p, float t){ return active(p) ? Mth.m_14036_(p.m_9236_().m_46467_()-Bonding.data(p).m_128454_("WarheadAt")+t,0,MAX_FLIGHT):MAX_FLIGHT; }
    /**
     * These are the conditions that must hold for the whole flight. tickPlayer re-checks them
     * every tick and stops the leap mid-air once any of them fails.
     */
    public static boolean valid(ServerPlayer p){ return Bonding.active(p)&&Subclasses.active(p,"ralriren:knight_subclass")&&SkillProgress.has(p,"warhead")&&AbilityLoadouts.contains(p,ID)&&p.m_6084_()&&!p.m_213877_()&&!p.m_5833_()&&!p.m_5803_()&&!p.m_20159_()&&!p.m_21255_()&&!p.m_150110_().f_35935_&&!Humanity.engaged(p)&&!Cocoon.active(p)&&!ShadowWalk.active(p)&&!BattleMode.changing(p)&&!Rooted.locked(p)&&!StaggeredEffect.locked(p); }
    /**
     * Launches only on the server, only from a standing start, and never while another listed
     * ability or action is running. The box test refuses when the hitbox shifted 0.12 down meets
     * no collision, meaning there is no footing just below.
     */
    public static boolean request(ServerPlayer p){ if(p.m_9236_().f_46443_||active(p)||!valid(p)||!p.m_20096_()||p.m_284548_().m_45756_(p,p.m_20191_().m_82386_(0,-.12,0))||p.m_20072_()||p.m_20077_()||p.m_6117_()||Interrogated.active(p)||AbilityCharge.active(p)||NecroAttacks.busy(p)||Fury.active(p)||Pierce.active(p)||TightGrip.active(p)||ChainPull.active(p)||SuitDodge.active(p)||ChainParry.guarding(p)||Bonding.data(p).m_128451_("ShadowStepTransit")>0||SuitActions.currentAction(p.m_20148_())!=SuitActions.Action.NONE) return false;
        // The cost comes from BattleMode.attackCost, so it can differ from COST. Both the cooldown
        // and the necroplasm check must pass before any state is written.
        CompoundTag data=Bonding.data(p); int cost=BattleMode.attackCost(p,COST); if(data.m_128451_("WarheadCooldown")>0||SuitModes.necroplasm(p)<cost) return false;
        // The look vector is flattened and normalized. When the player looks straight up or down
        // it shrinks to near zero, so the direction is rebuilt from yaw alone.
        Vec3 d=p.m_20154_().m_82542_(1,0,1).m_82541_(); if(d.m_82556_()<.001) d=new Vec3(-Math.sin(Math.toRadians(p.m_146908_())),0,Math.cos(Math.toRadians(p.m_146908_())));
        // Age 0 with an unacknowledged launch means tickPlayer waits for the client to confirm
        // before steering. WarheadVelocityY is seeded with the launch vertical speed so later
        // ticks can integrate gravity from it. Fall distance is zeroed and on-ground is cleared
        // before the velocity is pushed.
        data.m_128405_("Necroplasm",SuitModes.necroplasm(p)-cost); data.m_128405_("WarheadCooldown",COOLDOWN); data.m_128405_("WarheadCooldownDuration",COOLDOWN); data.m_128379_("WarheadActive",true); data.m_128356_("WarheadAt",p.m_9236_().m_46467_()); data.m_128405_("WarheadAge",0); data.m_128405_("WarheadLaunchWait",0); data.m_128379_("WarheadLaunchAcknowledged",false); data.m_128379_("WarheadAirborne",false); data.m_128379_("WarheadCeiling",false); data.m_128347_("WarheadOriginX",p.m_20185_()); data.m_128347_("WarheadOriginY",p.m_20186_()); data.m_128347_("WarheadOriginZ",p.m_20189_()); data.m_128347_("WarheadDirectionX",d.f_82479_); data.m_128347_("WarheadDirectionZ",d.f_82481_); data.m_128347_("WarheadVelocityY",LAUNCH[1]); data.m_128347_("WarheadLastY",p.m_20186_()); data.m_128405_("JumpPose",18); data.m_128350_("JumpPower",1); data.m_128379_("JumpLanding",true); SuitAbilities.reveal(p); p.f_19789_=0; p.m_6853_(false); motion(p,d.m_82490_(LAUNCH[0]).m_82520_(0,LAUNCH[1],0)); AbilitySounds.play(p,20,.75f); SpawnNetwork.broadcastBond(p); return true; }
    // Binary-searches the vertical launch speed whose arc reaches HEIGHT, then sizes the horizontal speed so the drag-decayed travel covers FORWARD.
    private static double[] solveLaunch(){ double l=.72,h=3.5; for(int i=0;i<40;i++){ double m=(l+h)*.5; if(HellJump.arc(m)[0]<HEIGHT) l=m; else h=m;} double y=(l+h)*.5,t=HellJump.arc(y)[1]; double r=(1-Math.pow(.91,t))/.09; return new double[]{FORWARD/r,y,t}; }
    /**
     * Returns a copy so callers cannot alter the shared launch table.
     */
    public static double[] launch(){ return LAUNCH.clone(); }
    /**
     * Calls MovementBreaks.warhead before applying the velocity. The player is marked for sync and
     * sent a motion packet directly, so the client takes the server's velocity.
     */
    private static void motion(ServerPlayer p,Vec3 v){ MovementBreaks.warhead(p,v); p.m_20256_(v); p.f_19864_=true; p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p)); }
    // Removes every Warhead flight key from the bond data.
    public static void clearCopied(CompoundTag d){ for(String k:new String[]{"WarheadActive","WarheadAt","WarheadAge","WarheadLaunchWait","WarheadLaunchAcknowledged","WarheadAirborne","WarheadCeiling","WarheadOriginX","WarheadOriginY","WarheadOriginZ","WarheadDirectionX","WarheadDirectionZ","WarheadVelocityY","WarheadLastY"}) d.m_128473_(k); }
    // Acknowledges the launch once the client reports a height above the takeoff point that matches the server's position.
    public static boolean acceptedMove(ServerPlayer p,double y){ if(!active(p)||!Double.isFinite(y)) return false; CompoundTag d=Bonding.data(p); if(d.m_128451_("WarheadAge")!=0||d.m_128471_("WarheadLaunchAcknowledged")||y<=d.m_128459_("WarheadOriginY")+.1||Math.abs(p.m_20186_()-y)>1.0E-2) return false; d.m_128379_("WarheadLaunchAcknowledged",true); return true; }
    /**
     * Exits early when the player has no bond compound (NBT type 10). The flight keys are always
     * cleared, but the pose reset, the fall-distance reset and the broadcast happen only when a
     * flight was actually running.
     */
    public static void stop(Player p){ if(!p.getPersistentData().m_128425_("ralriren_bond",10)) return; CompoundTag d=Bonding.data(p); boolean was=active(p); clearCopied(d); if(was){ if(p.m_20096_()||!p.m_6084_()||p.m_213877_()) d.m_128379_("JumpLanding",false); d.m_128405_("JumpPose",0); p.f_19789_=0; if(p instanceof ServerPlayer sp) SpawnNetwork.broadcastBond(sp);} }
    /**
     * The cooldown counts down every tick, flying or not. While waiting for launch confirmation
     * only the wait counter advances. After that, horizontal speed is LAUNCH[0]·0.91^age and
     * vertical speed follows (vy-0.08)·0.98; for example, vy 1.5 becomes 1.3916. A blocked rise
     * after age 3 zeroes vy and sets the ceiling flag. stop runs before warheadBurst on landing.
     * Horizontal motion is dropped when the next block is unloaded or outside the world border.
     * When no flight is active, the state is broadcast on the tick the cooldown reaches 0 and
     * every 20 ticks while it runs.
     */
    public static void tickPlayer(ServerPlayer p){ if(!p.getPersistentData().m_128425_("ralriren_bond",10)) return; CompoundTag d=Bonding.data(p); int cd=d.m_128451_("WarheadCooldown"); if(cd>0) d.m_128405_("WarheadCooldown",cd-1); if(active(p)){ if(!valid(p)||p.m_20072_()||p.m_20077_()||!p.m_284548_().m_46805_(p.m_20183_())){ stop(p); return;} if(d.m_128451_("WarheadAge")==0&&!d.m_128471_("WarheadLaunchAcknowledged")){ int w=d.m_128451_("WarheadLaunchWait")+1; d.m_128405_("WarheadLaunchWait",w); p.f_19789_=0; if(w>=20) stop(p); return;} int age=d.m_128451_("WarheadAge")+1; d.m_128405_("WarheadAge",age); p.f_19789_=0; if(p.m_20186_()>d.m_128459_("WarheadOriginY")+.1||age>=3&&!p.m_20096_()) d.m_128379_("WarheadAirborne",true); if(d.m_128471_("WarheadAirborne")&&p.m_20096_()&&!p.m_284548_().m_45756_(p,p.m_20191_().m_82386_(0,-.12,0))){ stop(p); NecroAttacks.warheadBurst(p); return;} if(age>=MAX_FLIGHT){ stop(p); return;} double vy=d.m_128459_("WarheadVelocityY"); if(age>=3&&d.m_128471_("WarheadAirborne")&&vy>0&&p.f_19863_&&p.m_20186_()<=d.m_128459_("WarheadLastY")+.02){ vy=0; d.m_128379_("WarheadCeiling",true);} vy=(vy-.08)*.98; d.m_128347_("WarheadVelocityY",vy); d.m_128347_("WarheadLastY",p.m_20186_()); double horizontal=LAUNCH[0]*Math.pow(.91,age); Vec3 v=new Vec3(d.m_128459_("WarheadDirectionX")*horizontal,vy,d.m_128459_("WarheadDirectionZ")*horizontal); BlockPos next=BlockPos.m_274446_(p.m_20182_().m_82549_(v)); if(!p.m_284548_().m_46805_(next)||!p.m_9236_().m_6857_().m_61937_(next)) v=new Vec3(0,vy,0); motion(p,v); if(age%5==0) SpawnNetwork.broadcastBond(p);} else if(cd==1||cd>0&&p.f_19797_%20==0) SpawnNetwork.broadcastBond(p); }
    /**
     * Runs only at the END phase and only for server players.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){ if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p) tickPlayer(p); }
    /**
     * Runs at HIGHEST priority so the fall is cancelled with zero distance and damage before other
     * handlers see it.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void fall(LivingFallEvent e){ if(e.getEntity() instanceof Player p&&active(p)){ e.setDistance(0); e.setDamageMultiplier(0); e.setCanceled(true); p.f_19789_=0; } }
    @SubscribeEvent public static void death(LivingDeathEvent e){ if(e.getEntity() instanceof Player p) stop(p); }
    /**
     * Runs at LOWEST priority so the copied flight keys are cleared from the new player entity
     * after other handlers have run.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void clone(PlayerEvent.Clone e){ if(e.getEntity().getPersistentData().m_128425_("ralriren_bond",10)) clearCopied(Bonding.data(e.getEntity())); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){ stop(e.getEntity()); }
    /**
     * A leftover flag from a saved session must not resume a flight, so login also clears it.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){ stop(e.getEntity()); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e){ stop(e.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){ stop(e.getEntity()); }
}
