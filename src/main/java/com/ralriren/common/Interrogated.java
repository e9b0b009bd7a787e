/*
 * Runs a timed ability in which a server player picks a humanoid mob along their line of sight,
 * steps beside it, lifts and shakes it, and has it drop a reward before it is set back down.
 * request checks the player, claims the mob and stores the mob's prior state in its persistent
 * data. The per-tick player handler then advances an age counter through teleport, lift, hold,
 * shake and lower phases, and ends with release. Three in-memory maps link owner and mob, while
 * the mark on the mob lets a tick handler restore mobs whose hold is gone. Rewards arrive through
 * a callback that may answer after the hold ends, so delivery waits for both completion and the
 * map.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.forge.HellSmith;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Interrogated {
    /**
     * Loadout entry the owner must carry for valid to pass.
     */
    public static final String ID = "ralriren:interrogated";
    /**
     * Persistent-data key on the mob holding the owner's UUID; restore and orphan act only when it
     * is present.
     */
    private static final String MARK = "SpawnInterrogateOwner";
    /**
     * Durations are in ticks and follow the age counter in tickPlayer: teleport at 4, lift done at
     * 12, shake from 32 to 52, drop at 52, release at 60, so TOTAL is the sum of the five phases.
     * COST is a base figure that BattleMode adjusts before it is charged.
     */
    public static final int COST = 5, COOLDOWN = 2_400, TRANSIT = 4, LIFT = 8, WAIT = 20, SHAKE = 20, LOWER = 8, TOTAL = 60;
    /**
     * Reach in blocks from the eye along the look vector, used by target.
     */
    public static final double RANGE = 15;
    /**
     * One claim on one mob; the same object sits in HOLDS until release and in RECEIPTS until the
     * reward is delivered or cancelled.
     */
    private static final class Hold {
        final ServerPlayer owner; final Mob mob; final Level level; final Vec3 origin, landing;
        /**
         * ready means the map lookup has answered, completed means the shake phase ended,
         * delivered guards against a second drop, bonus is the roll made when the shake ends, and
         * cancelled blocks any later delivery.
         */
        boolean ready, completed, delivered, bonus, cancelled;
        ItemStack map = ItemStack.f_41583_;
        /**
         * origin is the mob's position when claimed and anchors both the lift and the lowering.
         */
        Hold(ServerPlayer p, Mob m, Vec3 v){owner=p;mob=m;level=m.m_9236_();origin=m.m_20182_();landing=v;}
    }
    /**
     * Entity type tags: the first lets further types count as humanoid, the second excludes types
     * outright.
     */
    private static final TagKey<EntityType<?>> HUMANOIDS=TagKey.m_203882_(Registries.f_256939_,new ResourceLocation("ralriren","interrogatable")), BOSSES=TagKey.m_203882_(Registries.f_256939_,new ResourceLocation("ralriren","bosses"));
    /**
     * Both maps are keyed by owner UUID, and request refuses once either holds 128 entries.
     */
    private static final Map<UUID,Hold> HOLDS=new HashMap<>(), RECEIPTS=new HashMap<>();
    /**
     * Mob UUID to owner UUID, so held can answer without scanning the holds.
     */
    private static final Map<UUID,UUID> TARGETS=new HashMap<>();
    /**
     * A player is in the ability whenever the stored phase is above zero, that is phases 1 to 4.
     */
    private Interrogated(){} public static boolean active(Player p){return Bonding.data(p).m_128451_("InterrogatePhase")>0;}
    /**
     * Always false on the client, since the maps are only filled on the server.
     */
    public static boolean held(Entity e){return !e.m_9236_().f_46443_&&TARGETS.containsKey(e.m_20148_());}
    /**
     * Treats rolls in [0, 0.3) as a bonus, so a uniform float gives a 30% chance; NaN or negative
     * rolls never count.
     */
    public static boolean bonus(float roll){return Float.isFinite(roll)&&roll>=0&&roll<.3F;}
    /**
     * Width below 1.8 and height below 3.5 keep the mob small enough for the carry point beside
     * the owner.
     */
    public static boolean eligible(Mob m){return m.m_6084_()&&!m.m_213877_()&&m.m_6087_()&&m.m_6097_()&&!m.m_20147_()&&!m.m_20159_()&&!m.m_20160_()&&!m.m_6095_().m_204039_(BOSSES)&&!(m instanceof HellSmith)&&m.m_20205_()<1.8&&m.m_20206_()<3.5&&(m instanceof AbstractVillager||m instanceof AbstractIllager||m instanceof Witch||m instanceof AbstractPiglin||m instanceof ZombifiedPiglin||m.m_6095_().m_204039_(HUMANOIDS));}
    /**
     * Adds owner-specific rules on top of eligible: not already claimed or marked, not allied, not
     * under another ability, and not a pet of this owner.
     */
    private static boolean candidate(ServerPlayer p,Mob m){return eligible(m)&&!held(m)&&!m.getPersistentData().m_128403_(MARK)&&!m.m_7307_(p)&&!TightGrip.controlledMovement(m)&&!Hostage.held(m)&&!Ambush.carrying(m)&&m.getPersistentData().m_128451_("SpawnSawTicks")==0&&!(m instanceof TamableAnimal t&&p.m_20148_().equals(t.m_21805_()));}
    /**
     * Floors the box edges and shifts by 4 to get chunk coordinates; for example x from 14.2 to
     * 17.5 spans chunks 0 and 1, and any unloaded chunk fails the test.
     */
    private static boolean loaded(ServerPlayer p,AABB b){for(int x=Mth.m_14107_(b.f_82288_)>>4;x<=Mth.m_14107_(b.f_82291_)>>4;x++)for(int z=Mth.m_14107_(b.f_82290_)>>4;z<=Mth.m_14107_(b.f_82293_)>>4;z++)if(!p.m_284548_().m_7232_(x,z))return false;return true;}
    /**
     * Casts 15 blocks from the eye, stops at the first block hit, and keeps the candidate whose
     * box, grown by 0.12, the segment meets nearest. Starting best at the block hit means mobs
     * behind walls lose. At most 128 mobs in the box are examined, and null comes back if any
     * chunk in the swept box is unloaded.
     */
    public static Mob target(ServerPlayer p){Vec3 e=p.m_146892_(),t=e.m_82549_(p.m_20154_().m_82490_(RANGE));var b=new AABB(e,t).m_82400_(1.8);if(!loaded(p,b))return null;var hit=p.m_9236_().m_45547_(new ClipContext(e,t,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p));Vec3 stop=hit.m_82450_();double[]best={e.m_82557_(stop)};Mob[]out={null};int[]n={0};p.m_284548_().m_142646_().m_142137_(EntityTypeTest.m_156916_(Mob.class),b,m->{if(++n[0]>128)return AbortableIterationConsumer.Continuation.ABORT;if(candidate(p,m)){var clip=m.m_20191_().m_82400_(.12).m_82371_(e,stop);if(clip.isPresent()&&e.m_82557_(clip.get())<best[0]){out[0]=m;best[0]=e.m_82557_(clip.get());}}return AbortableIterationConsumer.Continuation.CONTINUE;});return out[0];}
    /**
     * Moves the player's box to v and requires loaded chunks, the world border, no collisions and
     * no fluid in any overlapped block; the 0.0001 trim keeps a block that only touches the box's
     * far face out. With floor set, the box lowered by 0.12 must collide, meaning there is
     * something to stand on.
     */
    private static boolean safe(ServerPlayer p,Vec3 v,boolean floor){var b=p.m_20191_().m_82383_(v.m_82546_(p.m_20182_()));if(!loaded(p,b)||!p.m_9236_().m_6857_().m_61935_(b)||!p.m_9236_().m_45756_(p,b))return false;for(var q:BlockPos.m_121940_(BlockPos.m_274561_(b.f_82288_,b.f_82289_,b.f_82290_),BlockPos.m_274561_(b.f_82291_-.0001,b.f_82292_-.0001,b.f_82293_-.0001)))if(!p.m_9236_().m_6425_(q).m_76178_())return false;return !floor||!p.m_9236_().m_45756_(p,b.m_82386_(0,-.12,0));}
    /**
     * Lands on the owner's side of the mob, 0.8 plus 0.3 of its width back and 0.22 across; a
     * 0.6-wide mob puts it 0.98 blocks back. Falls back to the look direction when the positions
     * coincide, and gives up when looking straight up or down. The path is sampled every 0.25
     * blocks, so 5 blocks means 19 inner checks, none of which need a floor.
     */
    public static Vec3 destination(ServerPlayer p,Mob m){Vec3 f=m.m_20182_().m_82546_(p.m_20182_()).m_82542_(1,0,1).m_82541_();if(f.m_82556_()<.5)f=p.m_20154_().m_82542_(1,0,1).m_82541_();if(f.m_82556_()<.5)return null;Vec3 s=new Vec3(-f.f_82481_,0,f.f_82479_),v=m.m_20182_().m_82546_(f.m_82490_(.8+m.m_20205_()*.3)).m_82546_(s.m_82490_(.22));if(!safe(p,v,true))return null;double d=p.m_20182_().m_82554_(v);int steps=Math.max(1,(int)Math.ceil(d/.25));for(int i=1;i<steps;i++)if(!safe(p,p.m_20182_().m_165921_(v,(double)i/steps),false))return null;return v;}
    /**
     * Gate checked at request and again every tick; failing it mid-ability stops the ability.
     */
    public static boolean valid(ServerPlayer p){return Bonding.active(p)&&Subclasses.active(p,"ralriren:ninja_subclass")&&SkillProgress.has(p,"interrogated")&&AbilityLoadouts.contains(p,ID)&&p.m_6084_()&&!p.m_213877_()&&!p.m_5833_()&&!p.m_5803_()&&!p.m_20159_()&&!p.m_21255_()&&!p.m_6117_()&&!Rooted.locked(p)&&!BattleMode.changing(p)&&!Cocoon.active(p)&&!Subclasses.changing(p);}
    /**
     * Refuses while another ability or action runs or a map cap is reached, and only then spends
     * necroplasm. Prior AI, gravity and home position are stored on the mob before it is frozen,
     * so restore can undo them. If requestMap returns false, no map will come, so ready is set at
     * once and only the related item drops. A callback that answers before the shake ends only
     * sets ready, and the deliver call at the end of the shake does the drop.
     */
    public static boolean request(ServerPlayer p){CompoundTag t=Bonding.data(p);int c=BattleMode.attackCost(p,COST);if(active(p)||HOLDS.size()>=128||RECEIPTS.size()>=128||!valid(p)||t.m_128451_("InterrogateCooldown")>0||SuitModes.necroplasm(p)<c||NecroAttacks.busy(p)||AbilityCharge.active(p)||Fury.active(p)||Pierce.active(p)||ChainParry.guarding(p)||CapeAxe.consumed(p)||CapeShield.active(p)||TightGrip.active(p)||ChainPull.active(p)||SuitDodge.active(p)||Hostage.active(p)||Ambush.active(p)||SuitActions.currentAction(p.m_20148_())!=SuitActions.Action.NONE||t.m_128451_("ShadowStepTransit")>0)return false;var m=target(p);if(m==null)return false;var v=destination(p,m);if(v==null)return false;var h=new Hold(p,m,v);HOLDS.put(p.m_20148_(),h);RECEIPTS.put(p.m_20148_(),h);TARGETS.put(m.m_20148_(),p.m_20148_());CompoundTag d=m.getPersistentData();d.m_128362_(MARK,p.m_20148_());d.m_128379_("InterrogateOldAi",m.m_21525_());d.m_128379_("InterrogateOldGravity",m.m_20068_());d.m_128347_("InterrogateHomeX",m.m_20185_());d.m_128347_("InterrogateHomeY",m.m_20186_());d.m_128347_("InterrogateHomeZ",m.m_20189_());m.m_21557_(true);m.m_20242_(true);m.m_21573_().m_26573_();m.m_5810_();m.m_20256_(Vec3.f_82478_);SuitModes.setNecroplasm(p,SuitModes.necroplasm(p)-c);SuitAbilities.reveal(p);Disguise.stop(p);p.m_20256_(Vec3.f_82478_);p.f_19789_=0;t.m_128405_("InterrogatePhase",1);t.m_128405_("InterrogateAge",0);t.m_128356_("InterrogateAt",p.m_9236_().m_46467_());t.m_128405_("InterrogateEntity",m.m_19879_());t.m_128405_("InterrogateCooldownDuration",COOLDOWN);t.m_128405_("ShadowStepVisual",ShadowStep.VISUAL);ShadowStep.cloud(p,p.m_20182_());AbilitySounds.play(p,21,.6F);if(!InterrogationRewards.requestMap(p,m,i->{h.map=i;h.ready=true;deliver(h);}))h.ready=true;SpawnNetwork.broadcastBond(p);return true;}
    /**
     * Drops happen once, only after both completion and the map, and only if owner and mob are
     * alive in the hold's level. A map drops when present; the related item drops when there is no
     * map or the bonus roll hit.
     */
    private static void deliver(Hold h){if(!h.cancelled&&h.completed&&h.ready&&!h.delivered){h.delivered=true;RECEIPTS.remove(h.owner.m_20148_(),h);if(h.owner.m_6084_()&&!h.owner.m_213877_()&&h.owner.m_9236_()==h.level&&h.mob.m_9236_()==h.level&&h.mob.m_6084_()&&!h.mob.m_213877_()){if(!h.map.m_41619_())h.mob.m_19983_(h.map.m_41777_());if(h.map.m_41619_()||h.bonus)h.mob.m_19983_(InterrogationRewards.relatedItem(h.mob,h.owner.m_217043_()));}}}
    /**
     * Same chunk test as the player version, against the mob's level.
     */
    private static boolean loaded(Mob m,AABB b){for(int x=Mth.m_14107_(b.f_82288_)>>4;x<=Mth.m_14107_(b.f_82291_)>>4;x++)for(int z=Mth.m_14107_(b.f_82290_)>>4;z<=Mth.m_14107_(b.f_82293_)>>4;z++)if(!m.m_9236_().m_7232_(x,z))return false;return true;}
    /**
     * Mob counterpart of safe: it also rejects boxes outside the build height and blocks in the
     * given block tag, and its floor test needs some collision shape within 0.125 below.
     */
    private static boolean resting(Mob m,Vec3 v,boolean floor){Level l=m.m_9236_();var b=m.m_20191_().m_82383_(v.m_82546_(m.m_20182_()));if(b.f_82289_<l.m_141937_()||b.f_82292_>l.m_151558_()||!loaded(m,b)||!l.m_6857_().m_61935_(b)||!l.m_45756_(m,b))return false;for(var q:BlockPos.m_121940_(BlockPos.m_274561_(b.f_82288_,b.f_82289_,b.f_82290_),BlockPos.m_274561_(b.f_82291_-.0001,b.f_82292_-.0001,b.f_82293_-.0001)))if(!l.m_6425_(q).m_76178_()||l.m_8055_(q).m_204336_(BlockTags.f_13076_))return false;return !floor||l.m_186434_(m,b.m_82386_(0,-.125,0)).iterator().hasNext();}
    /**
     * Tries home, then the current spot, then square rings of radius 0 to 2 (1, 8 and 16 columns)
     * around each. Each column offers shape tops from 4 below to 2 above the origin's height,
     * nearest height first and the lower one on ties. After 128 tested heights in total it returns
     * null.
     */
    private static Vec3 recovery(Mob m,Vec3 home){if(resting(m,home,true))return home;Vec3 here=m.m_20182_();if(resting(m,here,true))return here;int tested=0;for(Vec3 o:List.of(here,home))for(int r=0;r<=2;r++)for(int x=-r;x<=r;x++)for(int z=-r;z<=r;z++){if(Math.max(Math.abs(x),Math.abs(z))!=r)continue;Vec3 c=o.m_82520_(x,0,z);var b=m.m_20191_().m_82383_(c.m_82546_(here)).m_82363_(0,-4,0).m_82363_(0,2,0);if(!loaded(m,b))continue;var ys=new TreeSet<Double>(Comparator.<Double>comparingDouble(y->Math.abs(y-o.f_82480_)).thenComparingDouble(y->y));for(var shape:m.m_9236_().m_186434_(m,b)){if(shape.m_83281_())continue;double y=shape.m_83297_(Direction.Axis.Y);if(y>=o.f_82480_-4&&y<=o.f_82480_+2)ys.add(y);}for(double y:ys){if(++tested>128)return null;Vec3 v=new Vec3(c.f_82479_,y,c.f_82481_);if(resting(m,v,true))return v;}}return null;}
    /**
     * Keys are cleared once the mob has been placed or already stands clear. Otherwise a 20-tick
     * wait is written and the mark is kept, so orphan retries. A dead or removed mob is not moved
     * but still loses its keys.
     */
    private static void restore(Mob m){CompoundTag d=m.getPersistentData();if(!d.m_128403_(MARK))return;Vec3 home=new Vec3(d.m_128459_("InterrogateHomeX"),d.m_128459_("InterrogateHomeY"),d.m_128459_("InterrogateHomeZ"));Vec3 v=m.m_6084_()&&!m.m_213877_()?recovery(m,home):null;if(v!=null)m.m_6034_(v.f_82479_,v.f_82480_,v.f_82481_);if(d.m_128425_("InterrogateOldAi",1))m.m_21557_(d.m_128471_("InterrogateOldAi"));if(d.m_128425_("InterrogateOldGravity",1))m.m_20242_(d.m_128471_("InterrogateOldGravity"));m.m_20256_(Vec3.f_82478_);m.f_19789_=0;m.f_19864_=true;if(v==null&&m.m_6084_()&&!m.m_213877_()&&!resting(m,m.m_20182_(),false)){d.m_128405_("InterrogateRecoveryWait",20);return;}for(String k:new String[]{MARK,"InterrogateOldAi","InterrogateOldGravity","InterrogateHomeX","InterrogateHomeY","InterrogateHomeZ","InterrogateRecoveryWait"})d.m_128473_(k);}
    /**
     * Ending from any active phase sets the full cooldown unless a longer one remains, then zeroes
     * the phase keys.
     */
    public static void clearCopied(CompoundTag t){if(t.m_128451_("InterrogatePhase")>0)t.m_128405_("InterrogateCooldown",Math.max(t.m_128451_("InterrogateCooldown"),COOLDOWN));t.m_128405_("InterrogatePhase",0);t.m_128405_("InterrogateAge",0);t.m_128405_("InterrogateEntity",0);t.m_128473_("InterrogateAt");}
    /**
     * stop cancels pending rewards and handles every abnormal end. release with cancel false, used
     * at TOTAL, keeps the receipt so a late map can still drop. The hold is removed before
     * restore, so orphan no longer treats it as live.
     */
    public static void stop(Player p){release(p,true);}private static void release(Player p,boolean cancel){if(cancel){Hold r=RECEIPTS.remove(p.m_20148_());if(r!=null)r.cancelled=true;if(p instanceof ServerPlayer s)InterrogationRewards.cancel(s);}Hold h=HOLDS.remove(p.m_20148_());if(h!=null){TARGETS.remove(h.mob.m_20148_());restore(h.mob);}boolean was=active(p);clearCopied(Bonding.data(p));if(was&&p instanceof ServerPlayer s)SpawnNetwork.broadcastBond(s);}
    /**
     * The cooldown counts down every tick, even while idle. Each active tick rechecks validity and
     * that the mob still carries this owner's mark. From TRANSIT on, the owner is pulled back to
     * the landing spot after drifting more than 0.05 blocks. The carry point rises with amt, 0.5
     * at age 8, and after the shake falls back toward origin with lower, 0.5 at age 56. A blocked
     * move, or no line of sight to the mob's upper body, stops the ability; each step is capped at
     * 0.55 blocks, and the mob turns to face the owner.
     */
    public static void tickPlayer(ServerPlayer p){CompoundTag t=Bonding.data(p);int c=t.m_128451_("InterrogateCooldown");if(c>0)t.m_128405_("InterrogateCooldown",c-1);if(!active(p))return;Hold h=HOLDS.get(p.m_20148_());if(h==null||!valid(p)||!h.mob.m_6084_()||h.mob.m_213877_()||h.mob.m_9236_()!=p.m_9236_()||h.mob.m_20159_()||h.mob.m_20160_()||!h.mob.getPersistentData().m_128403_(MARK)||!h.mob.getPersistentData().m_128342_(MARK).equals(p.m_20148_())){stop(p);return;}int a=t.m_128451_("InterrogateAge")+1;t.m_128405_("InterrogateAge",a);if(a==TRANSIT){if(!safe(p,h.landing,true)){stop(p);return;}p.m_8999_(p.m_284548_(),h.landing.f_82479_,h.landing.f_82480_,h.landing.f_82481_,p.m_146908_(),p.m_146909_());p.m_6034_(h.landing.f_82479_,h.landing.f_82480_,h.landing.f_82481_);ShadowStep.cloud(p,h.landing);AbilitySounds.play(p,21,.65F);t.m_128405_("InterrogatePhase",2);SpawnNetwork.broadcastBond(p);}if(a<TRANSIT)return;if(p.m_20182_().m_82557_(h.landing)>.0025){p.m_8999_(p.m_284548_(),h.landing.f_82479_,h.landing.f_82480_,h.landing.f_82481_,p.m_146908_(),p.m_146909_());p.m_6034_(h.landing.f_82479_,h.landing.f_82480_,h.landing.f_82481_);}p.m_20256_(Vec3.f_82478_);p.f_19789_=0;if(a==TRANSIT+LIFT+WAIT){t.m_128405_("InterrogatePhase",3);SpawnNetwork.broadcastBond(p);}if(a==TRANSIT+LIFT+WAIT+SHAKE){h.completed=true;h.bonus=bonus(p.m_217043_().m_188501_());deliver(h);t.m_128405_("InterrogatePhase",4);SpawnNetwork.broadcastBond(p);}if(a>=TOTAL){release(p,false);return;}Mob m=h.mob;Vec3 dir=p.m_20154_().m_82542_(1,0,1).m_82541_();if(dir.m_82556_()<.5)dir=m.m_20182_().m_82546_(p.m_20182_()).m_82542_(1,0,1).m_82541_();Vec3 side=new Vec3(-dir.f_82481_,0,dir.f_82479_);double amt=Mth.m_14008_((a-TRANSIT)/(double)LIFT,0,1),lower=Mth.m_14008_((a-TOTAL+LOWER)/(double)LOWER,0,1),shake=a>=TRANSIT+LIFT+WAIT&&a<TRANSIT+LIFT+WAIT+SHAKE?Math.sin((a-TRANSIT-LIFT-WAIT)*1.6)*.1:0;Vec3 top=p.m_20182_().m_82549_(dir.m_82490_(.8+m.m_20205_()*.3+shake)).m_82549_(side.m_82490_(.22)).m_82520_(0,Math.max(.16,p.m_20192_()-.1-m.m_20206_()*.6)*amt+shake*.28,0);top=a>=TRANSIT+LIFT+WAIT+SHAKE?top.m_165921_(h.origin,lower):h.origin.m_165921_(top,amt);Vec3 move=top.m_82546_(m.m_20182_());if(!p.m_9236_().m_45756_(m,m.m_20191_().m_82383_(move))||p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),top.m_82520_(0,m.m_20206_()*.6,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,p)).m_6662_()!=HitResult.Type.MISS){stop(p);return;}m.m_21573_().m_26573_();m.m_5810_();m.m_20256_(Vec3.f_82478_);m.f_19789_=0;m.m_6478_(MoverType.SELF,move.m_82553_()>.55?move.m_82541_().m_82490_(.55):move);m.m_146922_(p.m_146908_()+180);m.m_5616_(m.m_146908_());m.f_19864_=true;}
    /**
     * Runs at the end of the tick, for server players only.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p)tickPlayer(p);}
    /**
     * A marked mob is orphaned when no hold for its owner points at it or the owner is no longer
     * active. It waits out any recovery delay, then retries restore. The mark stays on the mob
     * while the maps live only in memory, so this also covers marks left after the maps were
     * emptied.
     */
    @SubscribeEvent public static void orphan(LivingEvent.LivingTickEvent e){if(!(e.getEntity()instanceof Mob m)||m.m_9236_().f_46443_||!m.getPersistentData().m_128403_(MARK))return;CompoundTag t=m.getPersistentData();Hold h=HOLDS.get(t.m_128342_(MARK));if(h==null||h.mob!=m||!active(h.owner)){int w=t.m_128451_("InterrogateRecoveryWait");if(w>0)t.m_128405_("InterrogateRecoveryWait",w-1);else restore(m);}}
    /**
     * Death, logout, dimension change and clone all end through stop, so the mob is restored and
     * pending rewards are cancelled.
     */
    @SubscribeEvent public static void ownerDied(LivingDeathEvent e){if(e.getEntity()instanceof ServerPlayer p)stop(p);}
    @SubscribeEvent public static void ownerLogout(PlayerEvent.PlayerLoggedOutEvent e){stop(e.getEntity());}
    @SubscribeEvent public static void ownerDimension(PlayerEvent.PlayerChangedDimensionEvent e){stop(e.getEntity());}
    /**
     * The original player's UUID is the one keying the maps.
     */
    @SubscribeEvent public static void ownerClone(PlayerEvent.Clone e){stop(e.getOriginal());}
    /**
     * Snapshots the values because stop removes map entries. Receipts that outlived their holds
     * are cancelled too, then all maps are cleared.
     */
    @SubscribeEvent public static void shutdown(ServerStoppingEvent e){for(Hold h:new ArrayList<>(HOLDS.values()))stop(h.owner);for(Hold h:new ArrayList<>(RECEIPTS.values()))stop(h.owner);HOLDS.clear();RECEIPTS.clear();TARGETS.clear();}
}
