/*
 * Runs a per-player encounter stored as a compound under KEY in persistent data and driven by a
 * Phase integer, where 0 means no encounter. A death roll or the spawnpact command selects the
 * player; respawn, login or the command then record a home position and start preparing. The END
 * player tick finds a deeper_nether site, loads its chunks, moves the player there and opens the
 * offer. choose resolves the offer either by sending the player home into the pact or by a refusal
 * that ends in death and RETURNING. While a phase from PREPARING to REFUSING holds, attacks and
 * hurts on the player are cancelled. On any failure, abort sends the player home and clears the
 * compound.
 */
package com.ralriren.nether;

import com.mojang.logging.LogUtils;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.Bonding;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.progression.CoreProgress;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class PactEncounter {
    public static final String KEY = "ralriren_pact";
    public static final int SELECTED = 1, PREPARING = 2, OFFER = 3, REFUSING = 4, RETURNING = 5;
    private static final TagKey<Structure> SITES = TagKey.m_203882_(Registries.f_256944_,
            new ResourceLocation("ralriren", "deeper_nether"));

    /**
     * eligible and death treat Phase 0 as no encounter; clear removes the whole compound.
     */
    public static CompoundTag data(Player player) { return player.getPersistentData().m_128469_(KEY); }
    public static int phase(Player player) { return data(player).m_128451_("Phase"); }
    /**
     * locked covers PREPARING, OFFER and REFUSING but not SELECTED or RETURNING. It gates the
     * player tick, the damage protection and the return command.
     */
    public static boolean locked(Player player) { int s = phase(player); return s >= PREPARING && s <= REFUSING; }
    public static boolean immobilized(Player player) {
        // Because && binds tighter than ||, this means REFUSING, or PREPARING before Arrived is
        // set.
        return phase(player) == REFUSING || phase(player) == PREPARING && !data(player).m_128471_("Arrived");
    }

    public static boolean eligible(ServerPlayer player) {
        return Bonding.phase(player) == Bonding.NONE && !player.m_5833_()
                && !player.f_8924_.m_7035_() && phase(player) == 0;
    }

    public static boolean select(ServerPlayer player, float roll) {
        return select(player, roll, 0.05F);
    }

    public static float deathChance(DamageSource source) {
        // Damage in either of the two tags gives a 50% chance; any other damage gives 5%.
        return source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268415_) ? 0.50F : 0.05F;
    }

    public static boolean select(ServerPlayer player, float roll, float chance) {
        // The roll must be finite and in [0, chance). With a chance of 0.05, a roll of 0.04
        // selects the player and a roll of 0.05 does not.
        if (!eligible(player) || !Float.isFinite(roll) || roll < 0.0F || roll >= chance) return false;
        // A fresh compound replaces whatever was stored under KEY, so keys from an earlier
        // encounter do not carry over.
        CompoundTag data = new CompoundTag();
        data.m_128405_("Phase", SELECTED);
        // choose compares the answer against this Token, so an answer meant for an earlier
        // encounter cannot resolve this one.
        data.m_128362_("Token", UUID.randomUUID());
        // Overworld coordinates are scaled down to their Nether equivalent for the site search.
        double scale = player.m_9236_().m_46472_() == Level.f_46428_ ? 0.125D : 1.0D;
        // The cast truncates toward zero: an x of -1003 in f_46428_ becomes -125.375 and then
        // -125.
        data.m_128405_("SearchX", (int) (player.m_20185_() * scale));
        data.m_128405_("SearchZ", (int) (player.m_20189_() * scale));
        player.getPersistentData().m_128365_(KEY, data);
        return true;
    }

    /**
     * LOWEST priority runs this after the other death handlers. The RETURNING check stops the
     * death that ends a refusal from starting a new roll.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || NoHandsCanHold.ready(player)
                || phase(player) == RETURNING) return;
        // A death in any other active phase switches to RETURNING, so the respawn handler clears
        // the encounter.
        if (phase(player) != 0) {
            data(player).m_128405_("Phase", RETURNING);
            return;
        }
        if (select(player, player.m_217043_().m_188501_(), deathChance(event.getSource()))) {
            // CoreDeathSelected lets clone recognise that this selection came from a death roll.
            data(player).m_128379_("CoreDeathSelected", true);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The encounter is carried to the new player entity only on death clones where the
        // compound is stored as tag type 10.
        if (!event.isWasDeath() || !event.getOriginal().getPersistentData().m_128425_(KEY, 10)) return;
        CompoundTag copied = data(event.getOriginal()).m_6426_();
        // The door progress event later requires CoreDeathRespawned as well as arrival at the
        // stand.
        if (copied.m_128451_("Phase") == SELECTED && copied.m_128471_("CoreDeathSelected")) {
            copied.m_128379_("CoreDeathRespawned", true);
        }
        event.getEntity().getPersistentData().m_128365_(KEY, copied);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawning after RETURNING ends the encounter; respawning after SELECTED starts
        // PREPARING from the respawn position.
        if (phase(player) == RETURNING) {
            clear(player);
        } else if (phase(player) == SELECTED) {
            prepare(player);
        }
    }

    public static void prepare(ServerPlayer player) {
        if (phase(player) != SELECTED) return;
        CompoundTag data = data(player);
        // returnHome later sends the player to the home recorded here, on accept or abort.
        data.m_128359_("HomeDimension", player.m_9236_().m_46472_().m_135782_().toString());
        data.m_128347_("HomeX", player.m_20185_());
        data.m_128347_("HomeY", player.m_20186_());
        data.m_128347_("HomeZ", player.m_20189_());
        data.m_128350_("HomeYaw", player.m_146908_());
        data.m_128405_("Phase", PREPARING);
        data.m_128405_("Ticks", 0);
        PactNetwork.sync(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // While m_6084_ is false these two phases are left for the respawn handler.
        if (phase(player) == SELECTED && player.m_6084_()) prepare(player);
        if (phase(player) == RETURNING && player.m_6084_()) clear(player);
        // After a login, a refusal restarts its slam from tick 0.
        if (phase(player) == REFUSING) {
            data(player).m_128405_("Ticks", 0);
            data(player).m_128379_("SlamPending", true);
        }
        if (locked(player)) PactNetwork.sync(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !player.m_6084_() || !locked(player)) return;
        // If bonding starts or m_5833_ becomes true, the whole encounter is cancelled.
        if (Bonding.phase(player) != Bonding.NONE || player.m_5833_()) { abort(player); return; }
        CompoundTag data = data(player);
        int ticks = data.m_128451_("Ticks") + 1;
        data.m_128405_("Ticks", ticks);
        player.f_19789_ = 0.0F;
        player.m_20095_();
        player.m_20301_(player.m_6062_());
        if (data.m_128471_("Arrived") && player.m_9236_().m_46472_() == Level.f_46429_) {
            BlockPos stand = standing(data);
            // After arrival, a player below y 48, or with m_20275_ above 1024 from the stand, is
            // put back on the stand before any phase logic runs.
            if (player.m_20186_() < 48.0D || player.m_20275_(stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D) > 1024.0D) {
                player.m_8999_(player.m_284548_(), stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D,
                        player.m_146908_(), player.m_146909_());
            }
        }
        try {
        if (phase(player) == PREPARING) {
            if (data.m_128471_("Arrived")) {
                // The demon appears 20 ticks after arrival, and the offer opens at tick 80.
                if (ticks == 20) actor(player, true);
                if (ticks >= 80) {
                    // Ticks restarts at 0 for OFFER, and choose accepts answers only from tick 60
                    // on.
                    data.m_128405_("Phase", OFFER); data.m_128405_("Ticks", 0); PactNetwork.sync(player);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12554_,
                            SoundSource.AMBIENT, 1.4F, 0.55F);
                }
                return;
            }
            ServerLevel nether = player.f_8924_.m_129880_(Level.f_46429_);
            if (nether == null) { abort(player); return; }
            // The structure search runs only once; its result is kept in Site, so later ticks skip
            // it.
            if (!data.m_128441_("Site")) {
                BlockPos search = new BlockPos(data.m_128451_("SearchX"), 52, data.m_128451_("SearchZ"));
                BlockPos site = nether.m_215011_(SITES, search, 4, false);
                if (site == null || !nether.m_6857_().m_61937_(site)) {
                    abort(player); return;
                }
                // The site is snapped to the centre of its chunk at the island surface. For
                // example, x = -37 gives -37 >> 4 = -3, then -48 + 8 = -40.
                site = new BlockPos((site.m_123341_() >> 4) * 16 + 8, DeeperNetherPiece.ISLAND_SURFACE, (site.m_123343_() >> 4) * 16 + 8);
                data.m_128356_("Site", site.m_121878_());
            }
            BlockPos site = BlockPos.m_122022_(data.m_128454_("Site"));
            int prepared = data.m_128451_("Prepared");
            // Load the 7x7 chunks around the site, one per tick, before teleporting.
            if (prepared < 49) {
                // prepared % 7 - 3 and prepared / 7 - 3 give offsets from -3 to 3, so prepared 10
                // loads chunk offset (0, -2). The site search and chunk 0 happen on the same tick.
                nether.m_6325_((site.m_123341_() >> 4) + prepared % 7 - 3, (site.m_123343_() >> 4) + prepared / 7 - 3);
                data.m_128405_("Prepared", prepared + 1);
                return;
            }
            // The anchor sits 9 blocks along +z from the site and the stand 3 along -z. The demon,
            // placed at the anchor's z minus 38.5, ends up about 27 blocks beyond the stand along
            // -z.
            BlockPos anchor = site.m_7918_(0, 0, 9);
            BlockPos stand = site.m_7918_(0, 0, -3);
            if (!nether.m_8055_(stand.m_7495_()).m_280296_()
                || !nether.m_8055_(stand).m_60795_() || !nether.m_8055_(stand.m_7494_()).m_60795_()) {
                abort(player); return;
            }
            player.m_8127_();
            player.m_8999_(nether, stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D, 180.0F, -22.0F);
            AbilitySounds.arrival(player);
            player.m_5616_(180.0F); player.f_20886_ = 180.0F;
            data.m_128379_("Arrived", true); data.m_128405_("Ticks", 0); data.m_128356_("Anchor", anchor.m_121878_()); data.m_128356_("Stand", stand.m_121878_());
            // The door event also needs the player to end up within m_20275_ 4 of the stand after
            // the teleport.
            if (data.m_128471_("CoreDeathRespawned") && player.m_284548_() == nether
                && player.m_20275_(stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D) <= 4.0D) {
                CoreProgress.event(player, "door");
            }
            PactNetwork.sync(player);
            return;
        }
        BlockPos stand = standing(data);
        // For OFFER and REFUSING, being in another dimension, or still too far after the pull-back
        // above, aborts the encounter.
        if (player.m_9236_().m_46472_() != Level.f_46429_ || player.m_20275_(stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D) > 1024.0D) {
            abort(player); return;
        }
        // choose and login set SlamPending. The condition ticks >= 1 means any wait set below has
        // run out.
        if (phase(player) == REFUSING && data.m_128471_("SlamPending") && ticks >= 1) {
            Malebolgia demon = actor(player, true);
            if (demon == null) { abort(player); return; }
            float age = demon.slamAge(0.0F);
            // A NaN age fails the range test and slams at once. While a slam aged 30 is running,
            // Ticks becomes -60, so this branch keeps returning until Ticks climbs back to 1 about
            // 61 ticks later.
            if (!(age >= 0.0F && age < 90.0F)) {
                // Setting Ticks to 1 after the slam means the refusal finishes 41 ticks later, at
                // tick 42.
                demon.slam(); data.m_128473_("SlamPending"); data.m_128405_("Ticks", 1);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11894_,
                    SoundSource.HOSTILE, 1.0F, 0.55F);
            } else { data.m_128405_("Ticks", -(int) Math.ceil(90.0F - age)); return; }
        }
        if (phase(player) == REFUSING && ticks >= 42) {
            actor(player, false);
            player.m_284548_().m_8767_(ParticleTypes.f_123755_, player.m_20185_(), 52.2D,
                    player.m_20189_(), 30, 2.0D, 0.4D, 2.0D, 0.03D);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 1.5F, 0.6F);
            // RETURNING is set before m_6074_, so locked turns false and the protect handlers stop
            // cancelling. death then returns early, and respawn clears the compound.
            data.m_128405_("Phase", RETURNING); PactNetwork.sync(player); player.m_6074_();
        }
        } catch (Exception exception) {
            // Any exception in the phase logic is logged, and the encounter is aborted rather than
            // left in a locked phase.
            LogUtils.getLogger().error("[SPAWN_PACT] Encounter could not be prepared", exception);
            abort(player);
        }
    }

    private static BlockPos standing(CompoundTag data) {
        // Stand is written at arrival; before that, the Anchor value is used.
        return BlockPos.m_122022_(data.m_128454_(data.m_128441_("Stand") ? "Stand" : "Anchor"));
    }

    public static Malebolgia actor(ServerPlayer player, boolean create) {
        BlockPos anchor = BlockPos.m_122022_(data(player).m_128454_("Anchor"));
        ServerLevel level = player.m_284548_();
        // An existing demon with a matching anchor within 65 blocks is reused, so repeated ticks
        // and logins do not spawn duplicates.
        List<Malebolgia> nearby = level.m_6443_(Malebolgia.class,
                new AABB(anchor).m_82400_(65.0D), demon -> demon.anchor().equals(anchor));
        if (!nearby.isEmpty()) return nearby.get(0);
        if (!create) return null;
        Malebolgia demon = NetherContent.MALEBOLGIA.get().m_20615_(level);
        if (demon == null) return null;
        demon.setAnchor(anchor);
        // The new demon stands at the island surface, 38.5 blocks back from the anchor on z.
        demon.m_7678_(anchor.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, anchor.m_123343_() - 38.5D, 0.0F, 0.0F);
        level.m_7967_(demon);
        return demon;
    }

    public static boolean choose(ServerPlayer player, UUID token, boolean accept) {
        CompoundTag data = data(player);
        // The answer must carry this encounter's Token and come at least 60 ticks into OFFER. It
        // must also come from a live player who is not bonding, not m_5833_ and in f_46429_ near
        // the stand.
        if (phase(player) != OFFER || !data.m_128403_("Token") || !data.m_128342_("Token").equals(token)
            || data.m_128451_("Ticks") < 60 || !player.m_6084_() || player.m_5833_()
            || player.m_9236_().m_46472_() != Level.f_46429_ || Bonding.phase(player) != Bonding.NONE) return false;
        BlockPos stand = standing(data);
        if (player.m_20275_(stand.m_123341_() + 0.5D, DeeperNetherPiece.ISLAND_SURFACE, stand.m_123343_() + 0.5D) > 1024.0D) return false;
        if (accept) {
            if (!returnHome(player)) return false;
            // Anchor is read in the argument, before clear removes the compound.
            SoulDebt.accept(player, BlockPos.m_122022_(data.m_128454_("Anchor"))); clear(player);
            // The pact progress event fires only if Bonding.begin succeeds and SoulDebt has
            // recorded Accepted.
            if (Bonding.begin(player) && SoulDebt.data(player).m_128471_("Accepted")) {
                CoreProgress.event(player, "pact");
            }
            player.m_6330_(SoundEvents.f_11736_, SoundSource.AMBIENT, 0.8F, 0.55F);
        } else {
            // A refusal needs the demon to be present; tick then runs the slam and the death
            // sequence for REFUSING.
            Malebolgia demon = actor(player, true);
            if (demon == null) return false;
            data.m_128379_("SlamPending", true); data.m_128405_("Phase", REFUSING); data.m_128405_("Ticks", 0); PactNetwork.sync(player);
        }
        return true;
    }

    private static boolean returnHome(ServerPlayer player) {
        CompoundTag data = data(player);
        ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_("HomeDimension"));
        // An unparsable or unknown HomeDimension falls back to m_129783_.
        ServerLevel level = id == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) level = player.f_8924_.m_129783_();
        double x = data.m_128459_("HomeX"), y = data.m_128459_("HomeY"), z = data.m_128459_("HomeZ");
        BlockPos at = BlockPos.m_274561_(x, y, z);
        level.m_46865_(at);
        // Fall back to the world spawn when the stored home is outside the border or obstructed.
        if (!level.m_6857_().m_61937_(at)
                || !level.m_8055_(at).m_60812_(level, at).m_83281_()
                || !level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()
                || !level.m_6425_(at).m_76178_()) {
            level = player.f_8924_.m_129783_();
            at = level.m_220360_();
            x = at.m_123341_() + 0.5D; y = at.m_123342_(); z = at.m_123343_() + 0.5D;
        }
        player.m_8999_(level, x, y, z, data.m_128457_("HomeYaw"), 0.0F);
        player.f_19789_ = 0.0F;
        return true;
    }

    private static void abort(ServerPlayer player) {
        // prepare stores the home; without it, the player is not moved.
        if (data(player).m_128441_("HomeDimension")) returnHome(player);
        clear(player);
        player.m_5661_(Component.m_237113_("The summons fades. You return to the living."), false);
    }

    public static void clear(ServerPlayer player) {
        // Removing the whole compound resets the phase to 0 and drops Token, Site and every other
        // key.
        player.getPersistentData().m_128473_(KEY);
        PactNetwork.sync(player);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Both subcommands require permission level 2. encounter forces a selection with a roll of
        // 0, which still needs eligible, and prepares at once; return aborts only a locked
        // encounter.
        event.getDispatcher().register(Commands.m_82127_("spawnpact").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("encounter").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    if (!select(player, 0.0F)) return 0;
                    prepare(player); return 1;
                }))
                .then(Commands.m_82127_("return").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    if (locked(player)) abort(player);
                    return 1;
                })));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent event) {
        // HIGHEST priority cancels attacks on a locked player before other handlers see them;
        // protectDamage does the same for hurts.
        if (event.getEntity() instanceof Player player && locked(player)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectDamage(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && locked(player)) event.setCanceled(true);
    }
}
