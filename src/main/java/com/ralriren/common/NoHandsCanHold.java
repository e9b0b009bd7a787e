/*
 * Runs a timed last-stand state for bonded players: at zero health with the skill and no cooldown,
 * trigger() starts a countdown of TOTAL ticks. While the countdown runs, health is held at 1, food
 * is frozen, combat and healing events are cancelled, and settle() or fallback() keep the player
 * on supported ground. When the count hits zero, finish() restores full health and starts the
 * cooldown, or deals maximal damage if no safe footing exists. All state lives in the compound
 * from Bonding.data, driven by the tick handler and re-applied by restore() on login, dimension
 * change, respawn and clone.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="ralriren")
public final class NoHandsCanHold {
    public static final String ID="ralriren:no_hands_can_hold";
    /**
     * The count starts at TOTAL = 3600 + 40 = 3640 and runs down to 0, so the final 40 ticks form
     * the recovery stretch.
     */
    public static final int DURATION=3600;
    public static final int RECOVERY=40,TOTAL=DURATION+RECOVERY,COOLDOWN=24000;
    /**
     * Holds 1 + 8·(1+…+32) = 4225 offsets, since ring r adds 8r columns.
     */
    private static final List<BlockPos> SEARCH=searchColumns();
    // players currently being moved by settle(), so other handlers can tell the movement apart
    private static final Set<UUID> SETTLING=new HashSet<>();
    private NoHandsCanHold(){}
    /**
     * True only during the move call inside settle(), which adds and removes the UUID around it.
     */
    public static boolean settling(Entity e){return SETTLING.contains(e.m_20148_());}
    public static boolean active(Player p){return Bonding.data(p).m_128451_("NoHandsTicks")>0;}
    public static int remaining(Player p){return Mth.m_14045_(Bonding.data(p).m_128451_("NoHandsTicks"),0,TOTAL);}
    public static int cooldown(Player p){return Math.max(0,Bonding.data(p).m_128451_("NoHandsCooldown"));}
    /**
     * Returns elapsed ticks, TOTAL when inactive. On the server it is TOTAL − remaining, so 1000
     * left gives 2640. The other branch uses level clock − NoHandsAt + partial, which
     * synchronize() keeps equal to the age, so clients interpolate between syncs.
     */
    public static float age(Player p,float partial){if(!active(p))return TOTAL;CompoundTag t=Bonding.data(p);float a=TOTAL-remaining(p);if(p.m_9236_().f_46443_&&!p.m_5833_())a=p.m_9236_().m_46467_()-t.m_128454_("NoHandsAt")+partial;return Mth.m_14036_(a,0,TOTAL);}
    /**
     * One wound per 600 ticks of age: age 1800 gives 3, and age 3640 gives 6.06, truncated to 6.
     */
    public static int healedWounds(Player p,float partial){return Mth.m_14045_((int)(age(p,partial)/(DURATION/6.0F)),0,6);}
    public static boolean ready(ServerPlayer p){return active(p)||Bonding.active(p)&&p.m_21223_()<=0&&!p.m_213877_()&&!p.m_5833_()&&cooldown(p)==0&&SkillProgress.has(p,"no_hands_can_hold");}
    /**
     * Server side only. A repeat call while active just re-pins health. Otherwise competing
     * abilities are cleared, food is snapshotted, stale failure, fall and fallback keys are
     * dropped, and the count, zero cooldown and yaw are written before settling and syncing.
     */
    public static boolean trigger(ServerPlayer p){if(p.m_9236_().f_46443_||!ready(p))return false;if(active(p)){protectHealth(p);return true;}protectHealth(p);SuitAbilities.clearTransient(p);SuitActions.interrupt(p);ChainDefense.clear(p);LifeDetect.clear(p);BattleMode.clear(p);p.m_6915_();p.m_8127_();p.m_5796_();p.m_36321_();p.m_5810_();CompoundTag t=Bonding.data(p);CompoundTag food=new CompoundTag();p.m_36324_().m_38719_(food);t.m_128365_("NoHandsFood",food);t.m_128473_("NoHandsFailed");t.m_128473_("NoHandsFallSpeed");t.m_128473_("NoHandsFallbackWait");t.m_128405_("NoHandsSearch",0);t.m_128405_("NoHandsTicks",TOTAL);t.m_128405_("NoHandsAge",0);t.m_128405_("NoHandsCooldown",0);t.m_128405_("NoHandsCooldownDuration",COOLDOWN);t.m_128350_("NoHandsYaw",p.m_146908_());settle(p);synchronize(p);protectHealth(p);SpawnNetwork.broadcastBond(p);return true;}
    /**
     * Compound type 10 marks a stored snapshot. Reloading it every tick keeps food unchanged, and
     * a missing snapshot is taken now instead.
     */
    private static void preserveFood(ServerPlayer p){CompoundTag t=Bonding.data(p);if(t.m_128425_("NoHandsFood",10))p.m_36324_().m_38715_(t.m_128469_("NoHandsFood"));else{CompoundTag food=new CompoundTag();p.m_36324_().m_38719_(food);t.m_128365_("NoHandsFood",food);}}
    /**
     * Health becomes 1, or the maximum if that is below 1.
     */
    private static void protectHealth(ServerPlayer p){p.m_21153_(Math.min(1,p.m_21233_()));p.f_20919_=0;p.f_19789_=0;p.m_20095_();p.m_20301_(p.m_6062_());p.m_20256_(Vec3.f_82478_);}
    /**
     * NoHandsAt = time − age, e.g. time 10000 and age 500 give 9500, letting age() rebuild the age
     * from the clock alone.
     */
    private static void synchronize(ServerPlayer p){CompoundTag t=Bonding.data(p);int age=TOTAL-remaining(p);t.m_128405_("NoHandsAge",age);t.m_128356_("NoHandsAt",p.m_9236_().m_46467_()-age);t.m_128356_("NoHandsSyncAt",p.m_9236_().m_46467_());}
    /**
     * Skips players without the bond compound. Clamps the cooldown into 0..24000, and for an
     * active state re-clamps the count, re-pins the player and rebroadcasts so the client regains
     * it.
     */
    public static void restore(ServerPlayer p){if(!p.getPersistentData().m_128425_("ralriren_bond",10))return;CompoundTag t=Bonding.data(p);t.m_128405_("NoHandsCooldown",Mth.m_14045_(cooldown(p),0,COOLDOWN));if(active(p)){t.m_128405_("NoHandsTicks",remaining(p));preserveFood(p);protectHealth(p);settle(p);synchronize(p);SpawnNetwork.broadcastBond(p);}}
    /**
     * Retries fallback once if the spot is unsafe. NoHandsTicks is zeroed before the
     * Float.MAX_VALUE damage, so active() is false and the cancelling handlers let that damage
     * through.
     */
    private static void finish(ServerPlayer p){preserveFood(p);if(!safe(p,p.m_20182_()))fallback(p);boolean supported=safe(p,p.m_20182_());CompoundTag t=Bonding.data(p);t.m_128473_("NoHandsFood");t.m_128473_("NoHandsFallSpeed");t.m_128473_("NoHandsFallbackWait");t.m_128473_("NoHandsSearch");t.m_128405_("NoHandsTicks",0);t.m_128405_("NoHandsAge",TOTAL);t.m_128405_("NoHandsCooldown",COOLDOWN);t.m_128405_("NoHandsCooldownDuration",COOLDOWN);t.m_128356_("NoHandsSyncAt",p.m_9236_().m_46467_());if(!supported){t.m_128379_("NoHandsFailed",true);SpawnNetwork.broadcastBond(p);p.m_6469_(p.m_269291_().m_287172_(),Float.MAX_VALUE);return;}Bonding.maintain(p);SkillEffects.maintain(p);p.m_21153_(p.m_21233_());p.f_20919_=0;p.m_20095_();p.f_19789_=0;p.m_20301_(p.m_6062_());SpawnNetwork.broadcastBond(p);}
    /**
     * While active, a spectator's count is frozen but still synced. Otherwise it decrements and
     * syncs every 20 ticks, at 40 left, and whenever next % 600 == 40: next 3040 means age 600,
     * where healedWounds steps from 0 to 1. While inactive, the cooldown counts down only for a
     * living non-spectator.
     */
    public static void tickPlayer(ServerPlayer p){if(!p.getPersistentData().m_128425_("ralriren_bond",10)||p.m_213877_())return;if(active(p)){preserveFood(p);protectHealth(p);settle(p);if(p.m_5833_()){synchronize(p);if(p.f_19797_%20==0)SpawnNetwork.broadcastBond(p);return;}CompoundTag t=Bonding.data(p);int next=remaining(p)-1;t.m_128405_("NoHandsTicks",next);t.m_128405_("NoHandsAge",TOTAL-next);if(next<=0)finish(p);else{if(p.f_19797_%20==0||next==RECOVERY||next%(DURATION/6)==RECOVERY){synchronize(p);SpawnNetwork.broadcastBond(p);}}return;}rememberGround(p);if(p.m_6084_()&&!p.m_5833_()&&cooldown(p)>0){CompoundTag t=Bonding.data(p);t.m_128405_("NoHandsCooldown",cooldown(p)-1);if(cooldown(p)==0||p.f_19797_%20==0)SpawnNetwork.broadcastBond(p);}}
    /**
     * Every 20 ticks, a safe grounded position and its dimension are saved as fallback's first
     * choice.
     */
    private static void rememberGround(ServerPlayer p){if(p.f_19797_%20!=0||!p.m_20096_()||!Bonding.active(p)||!p.m_6084_()||p.m_5833_()||!SkillProgress.has(p,"no_hands_can_hold")||!safe(p,p.m_20182_()))return;CompoundTag t=Bonding.data(p);t.m_128347_("NoHandsSafeX",p.m_20185_());t.m_128347_("NoHandsSafeY",p.m_20186_());t.m_128347_("NoHandsSafeZ",p.m_20189_());t.m_128359_("NoHandsSafeDimension",p.m_9236_().m_46472_().m_135782_().toString());}
    /**
     * Rejects boxes outside the height range or world border. Every chunk under the box must be
     * loaded: x from −1 to 16 spans chunks −1..1 via >>4.
     */
    private static boolean loaded(ServerPlayer p,AABB box){if(box.f_82289_<p.m_9236_().m_141937_()||box.f_82292_>=p.m_9236_().m_151558_()||!p.m_9236_().m_6857_().m_61935_(box))return false;for(int x=Mth.m_14107_(box.f_82288_)>>4,ex=Mth.m_14107_(box.f_82291_)>>4;x<=ex;x++)for(int z=Mth.m_14107_(box.f_82290_)>>4,ez=Mth.m_14107_(box.f_82293_)>>4;z<=ez;z++)if(!p.m_284548_().m_7232_(x,z))return false;return true;}
    /**
     * The player's box is moved to the position. m_45756_ must pass for it and fail when it is
     * lowered 0.1, so the spot is clear yet resting on something. Both fluid checks must report
     * empty, and the tag and block tests must pass.
     */
    private static boolean safe(ServerPlayer p,Vec3 position){AABB box=p.m_20191_().m_82383_(position.m_82546_(p.m_20182_()));if(!loaded(p,box.m_82400_(.01))||!p.m_9236_().m_45756_(p,box)||p.m_9236_().m_45756_(p,box.m_82386_(0,-.1,0)))return false;BlockPos at=BlockPos.m_274446_(position);return p.m_9236_().m_6425_(at).m_76178_()&&p.m_9236_().m_6425_(at.m_7494_()).m_76178_()&&!p.m_9236_().m_8055_(at).m_204336_(BlockTags.f_13076_)&&!p.m_9236_().m_8055_(at.m_7495_()).m_60713_(Blocks.f_50450_);}
    /**
     * Fall speed grows 0.08 per tick up to 2, reached after 25 ticks. The try/finally keeps
     * SETTLING from keeping a UUID if the move throws. Moving under about 0.003 blocks counts as
     * stuck and hands off to fallback, while real movement is pushed to the client by teleport.
     */
    private static void settle(ServerPlayer p){CompoundTag t=Bonding.data(p);int retry=t.m_128451_("NoHandsFallbackWait");if(retry>0)t.m_128405_("NoHandsFallbackWait",retry-1);if(p.m_20186_()<p.m_9236_().m_141937_()+.1||!loaded(p,p.m_20191_().m_82400_(.01))){fallback(p);return;}if(safe(p,p.m_20182_())){t.m_128473_("NoHandsFallSpeed");return;}double speed=Math.min(2,t.m_128459_("NoHandsFallSpeed")+.08);Vec3 delta=new Vec3(0,-speed,0);if(!loaded(p,p.m_20191_().m_82369_(delta).m_82400_(.01))){fallback(p);return;}Vec3 before=p.m_20182_();SETTLING.add(p.m_20148_());try{p.m_6478_(MoverType.SELF,delta);}finally{SETTLING.remove(p.m_20148_());}t.m_128347_("NoHandsFallSpeed",speed);p.m_20256_(Vec3.f_82478_);p.f_19789_=0;if(before.m_82557_(p.m_20182_())>.00001)p.f_8906_.m_9774_(p.m_20185_(),p.m_20186_(),p.m_20189_(),p.m_146908_(),p.m_146909_());else fallback(p);}
    // column offsets ordered ring by ring outward from the origin, up to radius 32
    private static List<BlockPos> searchColumns(){ArrayList<BlockPos> result=new ArrayList<>();result.add(BlockPos.f_121853_);for(int radius=1;radius<=32;radius++)for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++)if(Math.abs(x)==radius||Math.abs(z)==radius)result.add(new BlockPos(x,0,z));return List.copyOf(result);}
    /**
     * The remembered spot wins if it is in this dimension and still safe. Otherwise the search
     * runs only when NoHandsFallbackWait is 0, then sets it to 20, which settle() counts down.
     * Each search tests 64 columns from the saved cursor, skipping chunks that are not returned,
     * and aims one above the heightmap. Covering all 4225 columns takes 67 searches.
     */
    private static void fallback(ServerPlayer p){CompoundTag t=Bonding.data(p);Vec3 safe=new Vec3(t.m_128459_("NoHandsSafeX"),t.m_128459_("NoHandsSafeY"),t.m_128459_("NoHandsSafeZ"));if(t.m_128461_("NoHandsSafeDimension").equals(p.m_9236_().m_46472_().m_135782_().toString())&&safe(p,safe)){p.f_8906_.m_9774_(safe.f_82479_,safe.f_82480_,safe.f_82481_,p.m_146908_(),p.m_146909_());t.m_128473_("NoHandsFallSpeed");return;}if(t.m_128451_("NoHandsFallbackWait")>0)return;t.m_128405_("NoHandsFallbackWait",20);int cursor=Math.floorMod(t.m_128451_("NoHandsSearch"),SEARCH.size());BlockPos centre=p.m_20183_();for(int count=0;count<64;count++){BlockPos offset=SEARCH.get(cursor);cursor=(cursor+1)%SEARCH.size();BlockPos at=centre.m_7918_(offset.m_123341_(),0,offset.m_123343_());LevelChunk chunk=p.m_284548_().m_7726_().m_7131_(at.m_123341_()>>4,at.m_123343_()>>4);if(chunk==null)continue;int y=chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,at.m_123341_()&15,at.m_123343_()&15)+1;Vec3 candidate=new Vec3(at.m_123341_()+.5,y,at.m_123343_()+.5);if(safe(p,candidate)){p.f_8906_.m_9774_(candidate.f_82479_,candidate.f_82480_,candidate.f_82481_,p.m_146908_(),p.m_146909_());t.m_128473_("NoHandsFallSpeed");t.m_128405_("NoHandsSearch",cursor);return;}}t.m_128405_("NoHandsSearch",cursor);}
    /**
     * Cancels attacks in both directions, whether an active player is the target or the source.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void attack(LivingAttackEvent e){if(e.getEntity() instanceof Player p&&active(p)||e.getSource().m_7639_() instanceof Player a&&active(a))e.setCanceled(true);}
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void hurt(LivingHurtEvent e){if(e.getEntity() instanceof Player p&&active(p))e.setCanceled(true);}
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void damage(LivingDamageEvent e){if(e.getEntity() instanceof Player p&&active(p))e.setCanceled(true);}
    @SubscribeEvent(priority=EventPriority.HIGHEST) public static void heal(LivingHealEvent e){if(e.getEntity() instanceof Player p&&active(p))e.setCanceled(true);}
    /**
     * Runs once per tick, at END phase, for server players only.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p)tickPlayer(p);}
    /**
     * Lowest priority lets other handlers run before the state is re-applied.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity() instanceof ServerPlayer p)restore(p);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity() instanceof ServerPlayer p)restore(p);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void respawn(PlayerEvent.PlayerRespawnEvent e){if(e.getEntity() instanceof ServerPlayer p)restore(p);}
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void clone(PlayerEvent.Clone e){if(e.getEntity() instanceof ServerPlayer p)restore(p);}
}
