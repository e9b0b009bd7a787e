/*
 * Implements a recall ability that sends a player to Malebolgia's Nether island and later back to
 * where they left. cast checks many blockers, teleports the player to safe ground near the pact
 * island, spawns Malebolgia there if none is bound to that anchor, saves the departure spot under
 * KEY in persistent data, and sets visit flags in Bonding.data. While the player is visiting,
 * canTalk, canInteract and openDialogue gate a timed dialogue, and returnHome only works while
 * that dialogue is open. The event handlers count the cooldown down and drop the visit state on
 * death, respawn cloning, leaving the Nether, or loss of the saved return spot.
 */
package com.ralriren.nether;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Cocoon;
import com.ralriren.common.Fury;
import com.ralriren.common.Interrogated;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.Rooted;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SuitActions;
import com.ralriren.common.SuitModes;
import com.ralriren.common.TightGrip;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellRecall {
    /**
     * Necroplasm spent per recall; cast only deducts it after the teleport is confirmed.
     */
    public static final int COST = 100;
    /**
     * Ticks written to RecallCooldown after SubclassPerks.recharge adjusts it; tick lowers it by
     * one per server player tick.
     */
    public static final int COOLDOWN = 3600;
    /**
     * Persistent-data key holding the departure compound (dimension, X/Y/Z, yaw, pitch) that
     * returnHome reads.
     */
    public static final String KEY = "SpawnHellRecallReturn";
    private HellRecall() { }

    public static boolean visiting(Player player) { return Bonding.data(player).m_128471_("RecallVisit"); }
    /**
     * True only for a living, non-spectator visitor who is not occupied, is in the Nether, and is
     * within 32 blocks of the stored anchor centre (squared distance 1024).
     */
    public static boolean canTalk(Player player) {
        return visiting(player) && !occupied(player) && player.m_6084_() && !player.m_5833_()
                && player.m_9236_().m_46472_() == Level.f_46429_
                && player.m_20238_(Vec3.m_82512_(BlockPos.m_122022_(Bonding.data(player).m_128454_("RecallAnchor")))) <= 1024;
    }
    /**
     * The greeting window lasts until the game time stored by cast, 100 ticks after arrival, or
     * until openDialogue removes it.
     */
    public static boolean greeting(Player player) {
        return visiting(player) && Bonding.data(player).m_128454_("RecallGreetingUntil") > player.m_9236_().m_46467_();
    }
    public static boolean dialogueOpen(Player player) {
        return canTalk(player) && Bonding.data(player).m_128454_("RecallTalkUntil") > player.m_9236_().m_46467_();
    }
    /**
     * Tighter than canTalk: the player must be within 16 blocks of the anchor (squared 256) and
     * looking at a Malebolgia bound to the same anchor.
     */
    public static boolean canInteract(Player player) {
        if (!canTalk(player) || player.m_20238_(Vec3.m_82512_(
                BlockPos.m_122022_(Bonding.data(player).m_128454_("RecallAnchor")))) > 256) return false;
        // The look ray reaches 80 blocks from the eyes and stops at the first colliding block;
        // fluids are ignored.
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(80));
        var block = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distance to the block hit, so it compares directly with the squared distance to
        // the body hit below.
        double limit = eye.m_82557_(block.m_82450_());
        // The search box spans the ray and is inflated by 24, and only actors whose anchor matches
        // the player's RecallAnchor count.
        for (Malebolgia actor : player.m_9236_().m_6443_(Malebolgia.class,
                new AABB(eye, end).m_82400_(24), item -> item.anchor().m_121878_()
                == Bonding.data(player).m_128454_("RecallAnchor"))) {
            // Fixed box around Malebolgia's body, not blocked by terrain in front of it
            AABB body = new AABB(actor.m_20185_() - 14D, 40D,
                    actor.m_20189_() - 12D, actor.m_20185_() + 14D,
                    78D, actor.m_20189_() + 20D);
            var hit = body.m_82371_(eye, end);
            // The body must be hit no farther than the first block, with a 0.01 tolerance, so
            // terrain in front of Malebolgia blocks the interaction.
            if (hit.isPresent() && eye.m_82557_(hit.get()) <= limit + 0.01D) return true;
        }
        return false;
    }
    public static boolean openDialogue(ServerPlayer player) {
        if (!canInteract(player)) return false;
        // Ends the greeting and opens a 600-tick talk window; dialogueOpen, and therefore
        // returnHome, depend on that window.
        Bonding.data(player).m_128473_("RecallGreetingUntil");
        Bonding.data(player).m_128356_("RecallTalkUntil",
                player.m_9236_().m_46467_() + 600L);
        SpawnNetwork.broadcastBond(player);
        PactNetwork.openRecall(player);
        return true;
    }
    /**
     * Any of these states, or a nonzero Trial or Claim count in the SoulDebt data, blocks casting,
     * talking and returning.
     */
    private static boolean occupied(Player player) {
        return Interrogated.active(player) || NecroIncinerate.active(player)
                || BattleMode.engaged(player) || Cocoon.active(player)
                || Rooted.locked(player) || PactEncounter.locked(player)
                || SoulDebt.data(player).m_128451_("Trial") > 0
                || SoulDebt.data(player).m_128451_("Claim") > 0;
    }
    /**
     * Shows the message on the action bar and returns false, so callers can return it directly.
     */
    private static boolean fail(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
        return false;
    }
    /**
     * Returns false without a message for the basic blockers, and with an action-bar message once
     * a pact-specific problem is found.
     */
    public static boolean cast(ServerPlayer player) {
        if (ShadowWalk.active(player) || !Bonding.active(player) || !player.m_6084_()
                || player.m_5833_() || player.m_5803_() || occupied(player)
                || !SkillProgress.has(player, "hell_recall") || visiting(player)
                || Bonding.data(player).m_128451_("RecallCooldown") > 0
                || SuitModes.necroplasm(player) < COST
                || SuitActions.currentAction(player.m_20148_()) != SuitActions.Action.NONE
                || TightGrip.active(player) || Fury.active(player)
                || AbilityCharge.active(player) || NecroAttacks.charging(player)) return false;
        // The Island entry holds the packed anchor position of the player's pact island; without
        // it there is nowhere to go.
        CompoundTag island = SoulDebt.data(player);
        if (!island.m_128441_("Island")) {
            return fail(player, "Make Malebolgia's pact before recalling to his island.");
        }
        ServerLevel nether = player.f_8924_.m_129880_(Level.f_46429_);
        if (nether == null) return false;
        BlockPos anchor = BlockPos.m_122022_(island.m_128454_("Island"));
        if (!nether.m_6857_().m_61937_(anchor)) {
            return fail(player, "Malebolgia's island is outside the world border.");
        }
        // Load the chunks around the island before searching for ground
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                nether.m_6325_((anchor.m_123341_() >> 4) + dx, (anchor.m_123343_() >> 4) + dz);
            }
        }
        BlockPos stand = HellTrial.safeGround(nether, anchor, 3);
        if (stand == null) {
            return fail(player, "The island has no safe arrival point.");
        }
        // Moves the player's current bounding box so it is centred on the arrival block, to test
        // for collisions before teleporting.
        AABB occupiedSpace = player.m_20191_().m_82383_(
                Vec3.m_82512_(stand).m_82546_(player.m_20182_()));
        if (!nether.m_45756_(player, occupiedSpace)) {
            return fail(player, "The island arrival point is obstructed.");
        }
        // Malebolgia stands 38.5 blocks north of the anchor, so that chunk is loaded before the
        // entity search; anchor Z 100 gives (100 - 39) >> 4 = 3.
        nether.m_6325_(anchor.m_123341_() >> 4, (anchor.m_123343_() - 39) >> 4);
        // A new Malebolgia is spawned only when none within 65 blocks is bound to this exact
        // anchor, which keeps repeated casts from making duplicates.
        if (nether.m_6443_(Malebolgia.class, new AABB(anchor).m_82400_(65),
                item -> item.anchor().equals(anchor)).isEmpty()) {
            Malebolgia actor = NetherContent.MALEBOLGIA.get().m_20615_(nether);
            if (actor == null) return false;
            actor.setAnchor(anchor);
            actor.m_7678_(anchor.m_123341_() + .5D, DeeperNetherPiece.ISLAND_SURFACE, anchor.m_123343_() - 38.5D,
                    0, 0);
            if (!nether.m_7967_(actor)) return false;
        }
        // The departure point is captured before the teleport, while position and dimension are
        // still the origin.
        CompoundTag from = new CompoundTag();
        from.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        from.m_128347_("X", player.m_20185_()); from.m_128347_("Y", player.m_20186_()); from.m_128347_("Z", player.m_20189_());
        from.m_128350_("Yaw", player.m_146908_()); from.m_128350_("Pitch", player.m_146909_());
        // One effect plays at the origin here and another at the arrival point after the teleport
        // succeeds.
        DebtNetwork.effect(player.m_284548_(), 1, player.m_20182_(), Vec3.f_82478_);
        player.m_8127_(); player.m_5810_();
        // Arrives at the centre of the safe block, facing yaw 180 and pitch -15.
        player.m_8999_(nether, stand.m_123341_() + .5D, stand.m_123342_(), stand.m_123343_() + .5D, 180, -15);
        AbilitySounds.arrival(player);
        // Treats the teleport as failed unless the player ended up in the Nether within 2 blocks
        // of the target; nothing is stored or charged in that case.
        if (player.m_284548_() != nether || player.m_20238_(Vec3.m_82512_(stand)) > 4) return false;
        settle(player);
        player.getPersistentData().m_128365_(KEY, from);
        CompoundTag data = Bonding.data(player); data.m_128379_("RecallVisit", true);
        data.m_128356_("RecallGreetingUntil", nether.m_46467_() + 100);
        data.m_128473_("RecallTalkUntil");
        data.m_128356_("RecallAnchor", anchor.m_121878_());
        // Cooldown and cost are applied only after arrival is confirmed.
        data.m_128405_("RecallCooldown", SubclassPerks.recharge(player, COOLDOWN));
        SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) - COST);
        DebtNetwork.effect(nether, 1, player.m_20182_(), Vec3.f_82478_); SpawnNetwork.broadcastBond(player);
        CoreProgress.event(player, "recall"); return true;
    }
    /**
     * Needs an open dialogue and a compound (NBT type 10) under KEY; otherwise returns false
     * silently.
     */
    public static boolean returnHome(ServerPlayer player) {
        if (!dialogueOpen(player) || occupied(player)
                || !player.getPersistentData().m_128425_(KEY, 10)) return false;
        CompoundTag spot = player.getPersistentData().m_128469_(KEY);
        ResourceLocation id = ResourceLocation.m_135820_(spot.m_128461_("Dimension"));
        // An unparsable dimension id, or one the server has no level for, ends with a retry
        // message.
        ServerLevel level = id == null ? null : player.f_8924_.m_129880_(ResourceKey
                .m_135785_(Registries.f_256858_, id));
        if (level == null) return fail(player, "Your destination is unavailable. Try again later.");
        Vec3 exact = new Vec3(spot.m_128459_("X"), spot.m_128459_("Y"), spot.m_128459_("Z"));
        BlockPos position = BlockPos.m_274446_(exact);
        if (!level.m_6857_().m_61937_(position)) {
            return fail(player, "Your return point is outside the world border.");
        }
        level.m_46865_(position);
        Vec3 destination = exact;
        AABB occupied = player.m_20191_().m_82383_(exact.m_82546_(player.m_20182_()));
        // The exact saved spot is used unless the player would be below the minimum build height,
        // reach the maximum, collide with blocks or touch liquid; then safeGround is searched with
        // 5 around the saved block. A saved Y of -70 in a world whose floor is -64 falls back.
        if (exact.f_82480_ < level.m_141937_()
                || exact.f_82480_ + player.m_20206_() >= level.m_151558_()
                || !level.m_45756_(player, occupied) || level.m_46855_(occupied)) {
            BlockPos safe = HellTrial.safeGround(level, position, 5);
            if (safe == null) {
                return fail(player, "Your return point is obstructed. Clear it or try again later.");
            }
            destination = Vec3.m_82512_(safe);
        }
        SoulDebt.whisper(player, "Go. Remember whose power you carry.");
        player.m_8127_();
        player.m_8999_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_,
                spot.m_128457_("Yaw"), spot.m_128457_("Pitch"));
        // Same 2-block arrival check as cast; if it fails, the return data is kept so the player
        // can try again.
        if (player.m_284548_() != level || player.m_20238_(destination) > 4) return false;
        settle(player);
        clear(player);
        DebtNetwork.effect(level, 1, player.m_20182_(), Vec3.f_82478_);
        return true;
    }
    /**
     * Zeroes velocity and fall distance, then resends the player's current experience progress,
     * total and level to the client.
     */
    private static void settle(ServerPlayer player) {
        player.m_20256_(Vec3.f_82478_); player.f_19789_ = 0;
        player.f_8906_.m_9829_(new ClientboundSetExperiencePacket(player.f_36080_,
                player.f_36079_, player.f_36078_));
    }
    /**
     * Removes the return point and every visit key, then rebroadcasts the bond data.
     */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(KEY);
        Bonding.data(player).m_128473_("RecallVisit");
        Bonding.data(player).m_128473_("RecallAnchor");
        Bonding.data(player).m_128473_("RecallGreetingUntil");
        Bonding.data(player).m_128473_("RecallTalkUntil");
        SpawnNetwork.broadcastBond(player);
    }
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick on the server, in the END phase only.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag data = Bonding.data(player);
        int cooldown = data.m_128451_("RecallCooldown");
        if (cooldown > 0) data.m_128405_("RecallCooldown", cooldown - 1);
        // A visit with no saved return point cannot be ended with returnHome, so the visit state
        // is dropped.
        if (visiting(player) && !player.getPersistentData().m_128425_(KEY, 10)) {
            clear(player);
        }
    }
    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Death keeps the visit state when NoHandsCanHold.ready is true.
        if (event.getEntity() instanceof ServerPlayer player
                && visiting(player) && !NoHandsCanHold.ready(player)) clear(player);
    }
    /**
     * Lowest priority runs after the other clone handlers, so the visit flag and anchor are
     * removed from the new player's data even if an earlier handler copied them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Bonding.data(player).m_128473_("RecallVisit");
            Bonding.data(player).m_128473_("RecallAnchor");
        }
    }
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Checks the dimension after the change; being anywhere but the Nether ends the visit.
        if (event.getEntity() instanceof ServerPlayer player
                && visiting(player) && player.m_9236_().m_46472_() != Level.f_46429_) {
            clear(player);
        }
    }
}
