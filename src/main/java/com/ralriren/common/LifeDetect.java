/*
 * Casting stores a fixed center, a 600-tick duration and a cooldown in bond data and charges
 * necroplasm. While the duration runs, the server rescans every 20 ticks around that stored
 * center, not the player's current spot, and sends SceneNetwork up to MAX_TARGETS mobs nearest
 * first, plus chests when the All-Seeing relic is active. Expiry, failed state checks, dimension
 * change and logout all send empty lists.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SceneNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;
import com.ralriren.treasure.SpiritRelics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Life Detect's bounded living-mob/chest scan and its SceneNetwork publication. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class LifeDetect {
  /**
   * Caps both lists sent to the client; chests stops scanning once it holds this many.
   */
  public static final int MAX_TARGETS = 512;
  /**
   * order is the candidate's position in the input list, breaking distance ties so the earlier
   * candidate sorts first.
   */
  private record Nearby(Mob mob, double distance, int order) {}
  private static final Comparator<Nearby> NEAREST = Comparator.comparingDouble(Nearby::distance)
    .thenComparingInt(Nearby::order);
  public static final int DURATION=600, COOLDOWN=600;
  /**
   * Checks the necroplasm cost before charging it; send runs at once so targets appear without
   * waiting for the next 20-tick rescan.
   */
  public static boolean cast(ServerPlayer p){var t=Bonding.data(p);if(ShadowWalk.active(p)||!Bonding.active(p)||!p.m_6084_()||p.m_5833_()||p.m_5803_()||Rooted.locked(p)||!SkillProgress.has(p,"life_detect")||t.m_128451_("LifeCooldown")>0||SuitModes.necroplasm(p)<BattleMode.attackCost(p,10))return false;t.m_128405_("LifeCooldown",SubclassPerks.recharge(p,COOLDOWN));t.m_128405_("LifeTicks",DURATION);t.m_128356_("LifeCast",p.m_9236_().m_46467_());t.m_128347_("LifeX",p.m_20185_());t.m_128347_("LifeY",p.m_20186_());t.m_128347_("LifeZ",p.m_20189_());SuitModes.setNecroplasm(p,SuitModes.necroplasm(p)-BattleMode.attackCost(p,10));send(p);SpawnNetwork.broadcastBond(p);AbilitySounds.random(p,.55f,35,216);return true;}
  /**
   * Inclusive box test: 100 blocks either way on x and z, 15 on y. A mob 100 blocks east passes,
   * one at 100.1 does not.
   */
  public static boolean inside(Vec3 center,Mob m){return m.m_6084_()&&Math.abs(m.m_20185_()-center.f_82479_)<=100&&Math.abs(m.m_20189_()-center.f_82481_)<=100&&Math.abs(m.m_20186_()-center.f_82480_)<=15;}

  public static List<UUID> nearest(List<Mob> candidates,Vec3 center){
    // Up to MAX_TARGETS candidates are simply sorted; the stable stream sort keeps input order for
    // equal distances, as the heap path does.
    if(candidates.size()<=MAX_TARGETS)return candidates.stream()
      .sorted(Comparator.comparingDouble(m->m.m_20238_(center))).map(Entity::m_20148_).toList();
    // Bounded max-heap keeps only the MAX_TARGETS closest mobs.
    var nearest=new PriorityQueue<Nearby>(MAX_TARGETS,NEAREST.reversed());
    int order=0;
    for(Mob mob:candidates){
      double distance=mob.m_20238_(center);int sequence=order++;
      if(nearest.size()<MAX_TARGETS){nearest.add(new Nearby(mob,distance,sequence));continue;}
      if(Double.compare(distance,nearest.peek().distance())<0){nearest.remove();
        nearest.add(new Nearby(mob,distance,sequence));}
    }
    // Heap iteration order is unsorted, so the survivors are copied and sorted nearest first.
    var ordered=new ArrayList<>(nearest);ordered.sort(NEAREST);
    return ordered.stream().map(e->e.mob().m_20148_()).toList();
  }

  /**
   * The query box is a point at the stored center grown by 100, 15 and 100; inside then filters
   * each mob. Chests reuse the same center and remaining ticks.
   */
  public static void send(ServerPlayer p){var t=Bonding.data(p);Vec3 c=new Vec3(t.m_128459_("LifeX"),t.m_128459_("LifeY"),t.m_128459_("LifeZ"));List<UUID> ids=nearest(p.m_9236_().m_6443_(Mob.class,new AABB(c,c).m_82377_(100,15,100),m->inside(c,m)),c);SceneNetwork.life(p,ids,c,t.m_128451_("LifeTicks"),t.m_128454_("LifeCast"));SceneNetwork.chests(p,chests(p,c),t.m_128451_("LifeTicks"));}
  /**
   * Shifting a floored block coordinate right by 4 gives its chunk, rounding down for negatives: a
   * center x of -5 spans -105 to 95, chunks -7 to 5. Null chunks are skipped.
   */
  public static List<BlockPos> chests(ServerPlayer p,Vec3 c){if(!SpiritRelics.active(p,SpiritRelics.Kind.ALL_SEEING))return List.of();ArrayList<BlockPos>list=new ArrayList<>();for(int cx=Mth.m_14107_(c.f_82479_-100)>>4;cx<=Mth.m_14107_(c.f_82479_+100)>>4;cx++)for(int cz=Mth.m_14107_(c.f_82481_-100)>>4;cz<=Mth.m_14107_(c.f_82481_+100)>>4;cz++){var chunk=p.m_284548_().m_7726_().m_7131_(cx,cz);if(chunk==null)continue;for(BlockEntity e:chunk.m_62954_().values()){var pos=e.m_58899_();if((e instanceof ChestBlockEntity||e instanceof EnderChestBlockEntity)&&Math.abs(pos.m_123341_()+.5-c.f_82479_)<=100&&Math.abs(pos.m_123342_()-c.f_82480_)<=15&&Math.abs(pos.m_123343_()+.5-c.f_82481_)<=100){list.add(pos.m_7949_());if(list.size()>=MAX_TARGETS)return List.copyOf(list);}}}return List.copyOf(list);}
  /**
   * The chest list is emptied every time, but the life list only when a scan was running; the
   * cooldown is left alone.
   */
  public static void clear(ServerPlayer p){SceneNetwork.chests(p,List.of(),0);var t=Bonding.data(p);if(t.m_128451_("LifeTicks")>0){t.m_128405_("LifeTicks",0);SceneNetwork.life(p,List.of(),p.m_20182_(),0,0L);}}
  /**
   * The cooldown counts down even while no scan runs. On the last tick, d of 1, the counter is
   * already zeroed when empty lists go out, so the next tick returns early.
   */
  public static void tickPlayer(ServerPlayer p){var t=Bonding.data(p);int cd=t.m_128451_("LifeCooldown");if(cd>0)t.m_128405_("LifeCooldown",cd-1);int d=t.m_128451_("LifeTicks");if(d<=0)return;if(!Bonding.active(p)||!p.m_6084_()||p.m_5833_()){clear(p);return;}t.m_128405_("LifeTicks",d-1);if(d==1){SceneNetwork.chests(p,List.of(),0);SceneNetwork.life(p,List.of(),p.m_20182_(),0,0L);SpawnNetwork.broadcastBond(p);return;}if(p.f_19797_%20==0)send(p);}
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p)tickPlayer(p);}
  @SubscribeEvent public static void leave(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity() instanceof ServerPlayer p)clear(p);}@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity() instanceof ServerPlayer p)clear(p);}}
