/*
 * Defines the skill tree's network channel and the messages it carries between client and server.
 * Static helpers build each message and send it. Client-to-server messages are skill requests and
 * inputs for charged abilities. Server-to-client messages are the definition table and bleed
 * marks. Each message record pairs an encode and decode method that must read fields in the order
 * they were written. Each handler defers its work through enqueueWork. Server handlers drop the
 * message when there is no sending player, and client handlers run only on the client
 * distribution.
 */
package com.ralriren.network;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.client.BloodVisuals;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.ChainPull;
import com.ralriren.common.Fury;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.Transformations;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

// Skill tree packets (ralriren:skills, protocol 15).
public final class SkillNetwork {
    /**
     * Both sides must report exactly "15", or the channel refuses the connection. Any change to a
     * message layout or discriminator needs a new value here.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ralriren", "skills"))
            .networkProtocolVersion(() -> "15")
            .clientAcceptedVersions("15"::equals)
            .serverAcceptedVersions("15"::equals)
            .simpleChannel();

    /**
     * Call once during setup on both sides. The first argument is the discriminator that
     * identifies each message on the wire, so both sides must register the same numbers. The
     * Optional direction restricts which way each message may travel.
     */
    public static void register() {
        CHANNEL.registerMessage(1, Definitions.class, Definitions::encode, Definitions::decode, Definitions::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(0, Request.class, Request::encode, Request::decode, Request::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, Bleed.class, Bleed::encode, Bleed::decode, Bleed::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, FuryInput.class, FuryInput::encode, FuryInput::decode, FuryInput::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(4, ChargeInput.class, ChargeInput::encode, ChargeInput::decode,
                ChargeInput::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(5, IncinerateInput.class, IncinerateInput::encode, IncinerateInput::decode,
                IncinerateInput::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Packs a single request. Fields an action does not use are still written, so callers must
     * pass non-null id and revision strings.
     */
    public static void request(int action, String id, int rank, String revision) {
        CHANNEL.sendToServer(new Request(action, id, rank, revision));
    }

    /**
     * Sends the definition JSON first and then the player's bond data to that player alone.
     * Request action 0 reuses this to refresh an open screen.
     */
    public static void sync(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Definitions(SkillDefinitions.json()));
        SpawnNetwork.sendBond(player, player);
    }

    // Tracking clients and the entity itself receive the bleed mark.
    public static void bleeding(LivingEntity bled, int ticks) {
        // The UUID taken from the entity becomes the Bleed target, and clients resolve the mark by
        // that UUID.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> bled), new Bleed(bled.m_20148_(), ticks));
    }

    // Single-observer form of the bleed mark.
    public static void bleedingTo(ServerPlayer observer, LivingEntity bled, int ticks) {
        // Sends the same message as bleeding, but to one chosen player regardless of who tracks
        // the entity.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), new Bleed(bled.m_20148_(), ticks));
    }

    // Client-originated charged-ability inputs.
    public static void incinerateInput(int slot, int session, int kind) {
        // slot and kind travel as single bytes. A value outside 0..255 arrives as its low eight
        // bits, so -1 is read as 255.
        CHANNEL.sendToServer(new IncinerateInput(slot, session, kind));
    }

    public static void furyInput(int slot, int session, int kind) {
        CHANNEL.sendToServer(new FuryInput(slot, session, kind));
    }

    public static void chargeInput(int slot, int session, int kind) {
        CHANNEL.sendToServer(new ChargeInput(slot, session, kind));
    }

    // Client -> server: purchase/equip ops and ability requests. id arrives as untrusted wire data.
    private record Request(int action, String id, int rank, String revision) {
        /**
         * The field order here must match decode: action byte, id, rank, revision.
         */
        static void encode(Request message, FriendlyByteBuf buf) {
            buf.writeByte(message.action);
            buf.m_130072_(message.id, 128);
            buf.m_130130_(message.rank);
            buf.m_130072_(message.revision, 40);
        }

        static Request decode(FriendlyByteBuf buf) {
            // readUnsignedByte yields 0..255, so an action written as 300 decodes as 44 and falls
            // to the default case.
            return new Request(buf.readUnsignedByte(), buf.m_130136_(128), buf.m_130242_(), buf.m_130136_(40));
        }

        /**
         * The gates run in order: sender check, Shadow Walk, subclass change, stagger, slash
         * shortcut, throttle, dispatch. A player who is both staggered and changing subclass can
         * only send actions 0 and 1. Action 7 passes Shadow Walk but is dropped while staggered.
         */
        static void handle(Request message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                if (player == null) {
                    return;
                }
                // While Shadow Walk is active only sync, purchase and slot activation pass.
                if (ShadowWalk.active(player) && message.action != 0 && message.action != 1 && message.action != 7) {
                    return;
                }
                // While a subclass change is in progress only sync and purchase pass.
                if (Subclasses.changing(player) && message.action != 0 && message.action != 1) return;
                // While staggered only sync, purchase, equip and loadout assignment pass.
                if (StaggeredEffect.locked(player) && message.action != 0 && message.action != 1
                        && message.action != 4 && message.action != 8) {
                    return;
                }
                // Slashing Flurry is handled before the throttle, so action 11 neither waits on
                // nor refreshes the three-tick window.
                if (message.action == 11) {
                    SlashingFlurry.slash(player);
                    return;
                }
                // Per-player throttle: at most one request every 3 game ticks.
                CompoundTag tag = player.getPersistentData();
                long game = player.m_9236_().m_46467_();
                // Suppose the stored tick is 100. A request at tick 102 gives 102 - 100 = 2, which
                // is below 3, so it is dropped. A request at tick 103 passes. A dropped request
                // does not update the stored tick.
                if (tag.m_128441_("SpawnSkillRequestTick") && game - tag.m_128454_("SpawnSkillRequestTick") < 3L) {
                    return;
                }
                // The tick is stored before dispatch, so unknown actions that hit the default case
                // still use up the window.
                tag.m_128356_("SpawnSkillRequestTick", game);
                switch (message.action) {
                    case 0 -> SkillNetwork.sync(player);                              // open / refresh
                    case 1 -> { SkillProgress.purchase(player, message.id, message.rank, message.revision);
                        SpawnNetwork.sendBond(player, player); }                      // rank up
                    case 2 -> AbilityLoadouts.activateEquipped(player, "ralriren:disguise");
                    case 3 -> SuitAbilities.boost(player);
                    case 4 -> SkillProgress.equip(player, message.id);
                    case 5 -> AbilityLoadouts.activateEquipped(player, "ralriren:heavy_hitter");
                    case 6 -> AbilityLoadouts.activateEquipped(player, "ralriren:axe");
                    case 7 -> AbilityLoadouts.activate(player, message.rank);
                    case 8 -> {
                        // Only ranks 0 through 8 reach assign, split into rank / 3 and rank % 3.
                        // For example, rank 7 gives 2 and 1. An out-of-range rank skips assign but
                        // still resends the bond.
                        if (message.rank >= 0 && message.rank < 9) {
                            AbilityLoadouts.assign(player, message.rank / 3, message.rank % 3, message.id, message.revision);
                        }
                        SpawnNetwork.sendBond(player, player);
                    }
                    case 9 -> Transformations.request(player);
                    case 10 -> ChainPull.request(player);
                    case 12 -> { Subclasses.equip(player, message.id, message.revision);
                        SpawnNetwork.sendBond(player, player); }
                    default -> { }
                }
            });
            // The message is marked handled immediately, even though the queued work runs later on
            // the main thread.
            ctx.setPacketHandled(true);
        }
    }

    // Server -> client: the skill definition table as JSON, applied client-side only.
    private record Definitions(String json) {
        static void encode(Definitions message, FriendlyByteBuf buf) {
            // The 180000 limit must stay equal to the one in decode.
            buf.m_130072_(message.json, 180000);
        }

        static Definitions decode(FriendlyByteBuf buf) {
            return new Definitions(buf.m_130136_(180000));
        }

        static void handle(Definitions message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // The handler is a supplier returning a runnable, so SkillTreeScreen is only touched
            // on a client distribution. A dedicated server ignores the message.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> SkillTreeScreen.accept(message.json)));
            ctx.setPacketHandled(true);
        }
    }

    // Server -> client: start/refresh the bleed mark on an entity; ticks is clamped to 0..1200.
    private record Bleed(UUID target, int ticks) {
        static void encode(Bleed message, FriendlyByteBuf buf) {
            buf.m_130077_(message.target);
            buf.m_130130_(message.ticks);
        }

        static Bleed decode(FriendlyByteBuf buf) {
            // With the clamp, a wire value of 5000 becomes 1200 and -7 becomes 0, so BloodVisuals
            // never sees a value outside that range.
            return new Bleed(buf.m_130259_(), Math.max(0, Math.min(1200, buf.m_130242_())));
        }

        static void handle(Bleed message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> BloodVisuals.mark(message.target, message.ticks)));
            ctx.setPacketHandled(true);
        }
    }

    // Client -> server charged-ability input: slot, session and kind.
    private record IncinerateInput(int slot, int session, int kind) {
        /**
         * Layout: slot byte, session, kind byte. FuryInput and ChargeInput use the same layout,
         * and their decoders mirror it.
         */
        static void encode(IncinerateInput message, FriendlyByteBuf buf) {
            buf.writeByte(message.slot);
            buf.m_130130_(message.session);
            buf.writeByte(message.kind);
        }

        static IncinerateInput decode(FriendlyByteBuf buf) {
            return new IncinerateInput(buf.readUnsignedByte(), buf.m_130242_(), buf.readUnsignedByte());
        }

        static void handle(IncinerateInput message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // Slot, session and kind are passed through unchanged. Any validation of them
                // happens inside NecroIncinerate.
                if (player != null) NecroIncinerate.input(player, message.slot, message.session, message.kind);
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Same wire layout and sender check as IncinerateInput; decoded inputs go to Fury instead.
     */
    private record FuryInput(int slot, int session, int kind) {
        static void encode(FuryInput message, FriendlyByteBuf buf) {
            buf.writeByte(message.slot);
            buf.m_130130_(message.session);
            buf.writeByte(message.kind);
        }

        static FuryInput decode(FriendlyByteBuf buf) {
            return new FuryInput(buf.readUnsignedByte(), buf.m_130242_(), buf.readUnsignedByte());
        }

        static void handle(FuryInput message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // A missing sender drops the input silently, with no reply to the client.
                if (player != null) Fury.input(player, message.slot, message.session, message.kind);
            });
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Same wire layout and sender check as the other input records; decoded inputs go to
     * AbilityCharge.
     */
    private record ChargeInput(int slot, int session, int kind) {
        static void encode(ChargeInput message, FriendlyByteBuf buf) {
            buf.writeByte(message.slot);
            buf.m_130130_(message.session);
            buf.writeByte(message.kind);
        }

        static ChargeInput decode(FriendlyByteBuf buf) {
            return new ChargeInput(buf.readUnsignedByte(), buf.m_130242_(), buf.readUnsignedByte());
        }

        static void handle(ChargeInput message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ctx.enqueueWork(() -> {
                ServerPlayer player = ctx.getSender();
                // As with the other inputs, slot and kind arrive in 0..255 after decoding, while
                // session is passed through as decoded.
                if (player != null) AbilityCharge.input(player, message.slot, message.session, message.kind);
            });
            ctx.setPacketHandled(true);
        }
    }
}
