/*
 * Runs a per-player survival trial on a Nether island whose block position is stored as "Island"
 * in the player's SoulDebt compound, and keeps all progress in that same compound. The "Trial" key
 * is 0 when idle, 1 while fighting and 2 during the victory countdown. begin records a return
 * point and teleports the player in. Each call to tick then spawns waves 1 to 4 through spawnWave,
 * waits for killed to empty the "Enemies" list of mob UUIDs, and ends with win. After win,
 * complete and returnHome send the player back. A random "TrialToken" is written both on the
 * player and on every spawned mob, so deaths of mobs from an earlier run are ignored.
 */
package com.ralriren.nether;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.EncounterSpawns;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class HellTrial {
   /**
    * Searches square rings around origin, from ring 0 out to radius; within each column it scans
    * from 3 blocks above origin down to 5 below and returns the first spot found. With radius 3
    * that is up to 7×7 columns of 9 heights each.
    */
   public static BlockPos safeGround(ServerLevel level, BlockPos origin, int radius) {
      for (int r = 0; r <= radius; r++) {
         for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
               // Keeps only the columns on the edge of ring r, so nearer rings are always tried
               // first.
               if (Math.max(Math.abs(x), Math.abs(z)) == r) {
                  for (int y = 3; y >= -5; y--) {
                     BlockPos pos = origin.m_7918_(x, y, z);
                     // A spot qualifies when it is inside the world border, the block beneath has
                     // a sturdy top face, and both the spot and the block above have no collision
                     // shape and no fluid, leaving room for a standing body.
                     if (level.m_6857_().m_61937_(pos)
                        && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                        && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                        && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                        && level.m_6425_(pos).m_76178_()
                        && level.m_6425_(pos.m_7494_()).m_76178_()) {
                        return pos;
                     }
                  }
               }
            }
         }
      }

      // Null means nothing qualified; callers choose their own fallback.
      return null;
   }

   public static boolean begin(ServerPlayer player) {
      CompoundTag data = SoulDebt.data(player);
      // Starts only if the debt has started, no trial is running, an island anchor exists and the
      // player is alive.
      if (SoulDebt.started(player) && data.m_128451_("Trial") <= 0 && data.m_128441_("Island") && player.m_6084_()) {
         ServerLevel level = player.f_8924_.m_129880_(Level.f_46429_);
         if (level == null) {
            return false;
         } else {
            BlockPos anchor = BlockPos.m_122022_(data.m_128454_("Island"));

            int x;
            // Loads the 3×3 chunks around the anchor (block coordinate >> 4 gives the chunk
            // coordinate) so safeGround reads real blocks rather than unloaded ones.
            for (x = -1; x <= 1; x++) {
               for (int z = -1; z <= 1; z++) {
                  level.m_6325_((anchor.m_123341_() >> 4) + x, (anchor.m_123343_() >> 4) + z);
               }
            }

            BlockPos at = safeGround(level, anchor, 3);
            if (at == null) {
               // With no landing spot, sets "Grace" to 1200 ticks (one minute at 20 ticks per
               // second) and gives up.
               data.m_128405_("Grace", 1200);
               return false;
            } else {
               // The return point defaults to where the player stands now.
               data.m_128359_("ReturnDimension", player.m_9236_().m_46472_().m_135782_().toString());
               data.m_128347_("ReturnX", player.m_20185_());
               data.m_128347_("ReturnY", player.m_20186_());
               data.m_128347_("ReturnZ", player.m_20189_());
               data.m_128350_("ReturnYaw", player.m_146908_());
               // A stored "ClaimOrigin" compound (tag type 10) replaces the dimension and
               // coordinates but not the yaw, and it is removed so it is used only once.
               if (data.m_128425_("ClaimOrigin", 10)) {
                  CompoundTag origin = data.m_128469_("ClaimOrigin");
                  data.m_128359_("ReturnDimension", origin.m_128461_("Dimension"));
                  data.m_128347_("ReturnX", origin.m_128459_("X"));
                  data.m_128347_("ReturnY", origin.m_128459_("Y"));
                  data.m_128347_("ReturnZ", origin.m_128459_("Z"));
                  data.m_128473_("ClaimOrigin");
               }

               // A fresh token per run, so mobs tagged by an older run cannot match in killed.
               data.m_128362_("TrialToken", UUID.randomUUID());
               data.m_128405_("Trial", 1);
               data.m_128405_("Wave", 0);
               // Wave 0 with a 60-tick wait means the first wave spawns about three seconds after
               // arrival.
               data.m_128405_("WaveWait", 60);
               data.m_128405_("TrialTicks", 0);
               data.m_128405_("Bound", 0);
               data.m_128405_("Claim", 0);
               data.m_128365_("Enemies", new ListTag());
               // Dismounts the player before the cross-dimension teleport.
               player.m_8127_();
               player.m_8999_(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 180.0F, -15.0F);
               AbilitySounds.arrival(player);
               // Clears the fall distance so the drop onto the island does no damage.
               player.f_19789_ = 0.0F;
               DebtNetwork.effect(level, 1, player.m_20182_(), Vec3.f_82478_);
               SoulDebt.whisper(player, "You will earn the right to return. Survive my judgment.");
               DebtNetwork.sync(player);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Has two branches. With Trial 2 it counts down the victory phase. Otherwise it advances the
    * fight: it keeps the player and mobs near the anchor, and it spawns the next wave once the
    * enemy list is empty.
    */
   public static void tick(ServerPlayer player) {
      CompoundTag data = SoulDebt.data(player);
      BlockPos anchor = BlockPos.m_122022_(data.m_128454_("Island"));
      if (data.m_128451_("Trial") == 2) {
         // VictoryTicks starts at 60 in win; the count drops by one per call.
         int remaining = data.m_128451_("VictoryTicks") - 1;
         data.m_128405_("VictoryTicks", remaining);
         // During the last 24 ticks the player is pulled 10% of the remaining horizontal gap
         // toward the victory point each tick, moving only if that step causes no collision.
         if (remaining > 0 && remaining < 25) {
            Vec3 target = new Vec3(data.m_128459_("VictoryX"), player.m_20186_(), data.m_128459_("VictoryZ"));
            Vec3 step = target.m_82546_(player.m_20182_()).m_82490_(0.1);
            if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(step))) {
               player.m_6021_(player.m_20185_() + step.f_82479_, player.m_20186_(), player.m_20189_() + step.f_82481_);
            }
         }

         // At zero, complete is called, and it sends the player home.
         if (remaining <= 0) {
            complete(player);
         }

      } else {
         int age = data.m_128451_("TrialTicks") + 1;
         data.m_128405_("TrialTicks", age);
         // The fight continues only while the player is in the Nether and within 18000 ticks,
         // which is 15 minutes at 20 ticks per second.
         if (player.m_9236_().m_46472_() == Level.f_46429_ && age <= 18000) {
            // 576 is 24 squared: a player more than 24 blocks from the anchor, or below y 48, is
            // put back on the island surface.
            if (player.m_20238_(Vec3.m_82539_(anchor)) > 576.0 || player.m_20186_() < 48.0) {
               player.m_8999_(
                  player.m_284548_(),
                  anchor.m_123341_() + 0.5,
                  DeeperNetherPiece.ISLAND_SURFACE,
                  anchor.m_123343_() + 0.5,
                  player.m_146908_(),
                  0.0F
               );
               player.f_19789_ = 0.0F;
            }

            ListTag enemies = data.m_128437_("Enemies", 10);
            if (!enemies.isEmpty()) {
               // Every 20 ticks, each listed mob that can still be found is aimed at the player
               // again.
               if (age % 20 == 0) {
                  for (Tag raw : enemies) {
                     CompoundTag enemy = (CompoundTag)raw;
                     if (enemy.m_128403_("Id")) {
                        Entity entity = player.m_284548_().m_8791_(enemy.m_128342_("Id"));
                        if (entity instanceof Mob mob) {
                           mob.m_6710_(player);
                           // 484 is 22 squared: mobs that stray more than 22 blocks or fall below
                           // y 49 are put back 5 blocks south of the anchor.
                           if (mob.m_20238_(Vec3.m_82539_(anchor)) > 484.0 || mob.m_20186_() < 49.0) {
                              mob.m_6021_(anchor.m_123341_() + 0.5, DeeperNetherPiece.ISLAND_SURFACE, anchor.m_123343_() + 5.5);
                              mob.f_19789_ = 0.0F;
                           }
                        }
                     }
                  }
               }

            } else {
               // The wait only counts down once the list is empty, so the 80 ticks set by
               // spawnWave act as a pause after a cleared wave.
               int wait = data.m_128451_("WaveWait");
               if (wait > 0) {
                  data.m_128405_("WaveWait", wait - 1);
               } else {
                  int wave = data.m_128451_("Wave");
                  // After wave 4 is cleared, the trial is won instead of spawning a fifth wave.
                  if (wave >= 4) {
                     win(player);
                  } else {
                     spawnWave(player, wave + 1);
                  }
               }
            }
         } else {
            // On timeout or leaving the Nether, the trial's mobs are removed and the player is
            // sent home without reward. Grace is set to the configured value multiplied by 20.
            cleanup(player);
            data.m_128405_("Trial", 0);
            returnHome(player, false);
            data.m_128405_("Grace", DebtConfig.GRACE.get() * 20);
         }
      }
   }

   /**
    * Spawns one wave on a ring around the anchor and replaces the "Enemies" list with the UUIDs of
    * the mobs that were added.
    */
   public static void spawnWave(ServerPlayer player, int wave) {
      CompoundTag data = SoulDebt.data(player);
      BlockPos anchor = BlockPos.m_122022_(data.m_128454_("Island"));
      ListTag list = new ListTag();
      // Wave 1 has 5 mobs, wave 2 has 7 and wave 3 has 9; wave 4 is a single Forsaken.
      int count = wave == 4 ? 1 : 3 + wave * 2;

      for (int i = 0; i < count; i++) {
         // In waves 1 to 3 the first `wave` mobs are one type, and the rest alternate between two
         // other types by even or odd index.
         EntityType<? extends Mob> type = wave == 4
            ? NetherContent.FORSAKEN.get()
            : (i < wave ? EntityType.f_20512_ : (i % 2 == 0 ? EntityType.f_20531_ : EntityType.f_20501_));
         Mob mob = type.m_20615_(player.m_284548_());
         if (mob != null) {
            // Mobs are spread evenly on a 9-block ring; with 5 mobs, i = 1 gives 72°, an offset of
            // (2, 8) after truncation.
            double angle = i * Math.PI * 2.0 / count;
            BlockPos at = safeGround(
               player.m_284548_(),
               anchor.m_7918_((int)(Math.cos(angle) * 9.0), 0, (int)(Math.sin(angle) * 9.0)),
               3
            );
            // If no ground is found near the ring point, the mob spawns on the anchor itself.
            if (at == null) {
               at = anchor;
            }

            mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
            // Marks the mob persistent so it does not despawn mid-trial.
            mob.m_21530_();
            mob.m_6710_(player);
            if (mob instanceof PiglinBrute brute) {
               brute.m_34670_(true);
               brute.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42433_));
            }

            if (mob instanceof ZombifiedPiglin pig) {
               pig.m_6710_(player);
               pig.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42430_));
            }

            // A drop chance of zero on every slot means equipment given here is never dropped.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
               mob.m_21409_(slot, 0.0F);
            }

            // The owner UUID lets killed find the player, and the token ties the mob to this run.
            mob.getPersistentData().m_128362_("TrialOwner", player.m_20148_());
            mob.getPersistentData().m_128362_("TrialToken", data.m_128342_("TrialToken"));
            // Only mobs the level actually accepted are tracked.
            if (player.m_284548_().m_7967_(mob)) {
               CompoundTag entry = new CompoundTag();
               entry.m_128362_("Id", mob.m_20148_());
               list.add(entry);
               DebtNetwork.effect(player.m_284548_(), 1, mob.m_20182_(), Vec3.f_82478_);
            }
         }
      }

      // If no mob could be added, the trial is aborted and the player is sent home; without this
      // the list would stay empty and waves would never end.
      if (list.isEmpty()) {
         cleanup(player);
         data.m_128405_("Trial", 0);
         returnHome(player, false);
      } else {
         data.m_128405_("Wave", wave);
         data.m_128365_("Enemies", list);
         data.m_128405_("WaveWait", 80);
         SoulDebt.whisper(
            player,
            wave == 4 ? "Another bearer of my armor awaits you. Prove which servant deserves it." : "Judgment " + wave + " of 3. Fight."
         );
         DebtNetwork.sync(player);
      }
   }

   /**
    * Handles a death on the server side: it removes the dead mob's UUID from its owner's enemy
    * list, and only when the owner is online and the tokens match.
    */
   public static void killed(LivingEntity entity) {
      if (!entity.m_9236_().f_46443_ && entity.getPersistentData().m_128403_("TrialOwner")) {
         MinecraftServer server = entity.m_20194_();
         if (server == null) {
            return;
         }

         ServerPlayer player = server.m_6846_().m_11259_(entity.getPersistentData().m_128342_("TrialOwner"));
         if (player == null) {
            return;
         }

         CompoundTag data = SoulDebt.data(player);
         // A missing or different token means the mob belongs to an ended or earlier run.
         if (data.m_128451_("Trial") == 0
            || !data.m_128403_("TrialToken")
            || !entity.getPersistentData().m_128403_("TrialToken")
            || !data.m_128342_("TrialToken").equals(entity.getPersistentData().m_128342_("TrialToken"))) {
            return;
         }

         ListTag list = data.m_128437_("Enemies", 10);

         // Walks backwards so that removing an entry does not skip the one after it.
         for (int i = list.size() - 1; i >= 0; i--) {
            if (list.m_128728_(i).m_128342_("Id").equals(entity.m_20148_())) {
               list.remove(i);
            }
         }
      }
   }

   /**
    * Removes every listed mob still present in the Nether level, then empties the list even when
    * that level is missing.
    */
   public static void cleanup(ServerPlayer player) {
      CompoundTag data = SoulDebt.data(player);
      ServerLevel level = player.f_8924_.m_129880_(Level.f_46429_);
      if (level != null) {
         for (Tag raw : data.m_128437_("Enemies", 10)) {
            CompoundTag enemy = (CompoundTag)raw;
            if (enemy.m_128403_("Id")) {
               Entity mob = level.m_8791_(enemy.m_128342_("Id"));
               if (mob != null) {
                  mob.m_146870_();
               }
            }
         }
      }

      data.m_128365_("Enemies", new ListTag());
   }

   /**
    * Enters the victory phase only after wave 4 with no enemies left, and it drops the token so
    * late deaths are ignored.
    */
   public static boolean win(ServerPlayer player) {
      CompoundTag data = SoulDebt.data(player);
      if (data.m_128451_("Trial") == 1 && data.m_128451_("Wave") == 4 && data.m_128437_("Enemies", 10).isEmpty()) {
         data.m_128405_("Trial", 2);
         data.m_128473_("TrialToken");
         data.m_128405_("VictoryTicks", 60);
         SoulDebt.whisper(player, "Remember our deal. Your power is borrowed. Now return, and feed it.");
         // The victory point is 3 blocks ahead of the player along the horizontal part of the look
         // direction.
         Vec3 portal = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(3.0));
         data.m_128347_("VictoryX", portal.f_82479_);
         data.m_128347_("VictoryZ", portal.f_82481_);
         DebtNetwork.effect(player.m_284548_(), 1, portal, Vec3.f_82478_);
         DebtNetwork.sync(player);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs once when the victory countdown ends. It sends the player home, resets the debt, and
    * gives a shard, which is dropped at the player if the inventory cannot take it.
    */
   private static void complete(ServerPlayer player) {
      CompoundTag data = SoulDebt.data(player);
      if (data.m_128451_("Trial") == 2) {
         data.m_128405_("Trial", 0);
         returnHome(player, true);
         SoulDebt.reset(player);
         ItemStack reward = new ItemStack(RalriRen.NECO_SHARD.get());
         if (!player.m_150109_().m_36054_(reward)) {
            player.m_36176_(reward, false);
         }
      }
   }

   /**
    * Returns the player to the saved dimension and position, falling back to the overworld when
    * the dimension id is missing or unknown.
    */
   public static void returnHome(ServerPlayer player, boolean success) {
      CompoundTag data = SoulDebt.data(player);
      ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_("ReturnDimension"));
      ServerLevel level = id == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
      if (level == null) {
         level = player.f_8924_.m_129783_();
      }

      BlockPos wanted = BlockPos.m_274561_(data.m_128459_("ReturnX"), data.m_128459_("ReturnY"), data.m_128459_("ReturnZ"));
      level.m_46865_(wanted);
      // Looks for ground within 5 blocks of the saved spot. If that fails, it searches within 8
      // blocks of the overworld spawn, and as a last resort uses the spawn itself.
      BlockPos safe = safeGround(level, wanted, 5);
      if (safe == null) {
         level = player.f_8924_.m_129783_();
         safe = safeGround(level, level.m_220360_(), 8);
         if (safe == null) {
            safe = level.m_220360_();
         }
      }

      // If the saved block itself is safe, the exact saved X and Z are kept; otherwise the player
      // is centred on the found block. Y always comes from the found block.
      boolean exact = safe.equals(wanted);
      player.m_8999_(level, exact ? data.m_128459_("ReturnX") : safe.m_123341_() + 0.5, safe.m_123342_(), exact ? data.m_128459_("ReturnZ") : safe.m_123343_() + 0.5, data.m_128457_("ReturnYaw"), 0.0F);
      player.f_19789_ = 0.0F;
      DebtNetwork.effect(level, 1, player.m_20182_(), Vec3.f_82478_);
      DebtNetwork.sync(player);
      if (success) {
         EncounterSpawns.vindicator(player, "Trial");
      }
   }
}
