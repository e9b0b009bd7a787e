/*
 * Defines one versioned Forge network channel that carries suit input from the client to the
 * server and suit state from the server back to clients. Client-side static helpers wrap player
 * input (actions, axe hold, bond, mode cycle, glide, healing, dodge) in small records. The server
 * handles each on its main thread, and only if the sender is present and, except when releasing an
 * axe hold, not stagger-locked. Server-side helpers send action snapshots, katana carry snapshots,
 * combat events and a token notice either to one player or to everyone tracking a player plus that
 * player. register() binds each record type to its numeric id, codec and direction.
 */
package com.ralriren.network;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.client.ClientBondState;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.treasure.SpawnTokenExtensions;
import com.ralriren.common.Bonding;
import com.ralriren.common.ChainParry;
import com.ralriren.common.KatanaCarry;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitActions;
import com.ralriren.common.SuitDodge;
import com.ralriren.common.SuitModes;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.treasure.SpawnTokens;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SpawnNetwork
{
    /**
     * Both sides accept only this exact string, so a client and server holding different values
     * cannot connect on this channel; any change to a message id or wire layout below needs a new
     * value here.
     */
    private static final String VERSION = "22";
    private static final SimpleChannel CHANNEL =
        NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ralriren", "suit"))
            .networkProtocolVersion(() -> VERSION)
            .clientAcceptedVersions(VERSION::equals)
            .serverAcceptedVersions(VERSION::equals)
            .simpleChannel();

    private SpawnNetwork() {}

    /**
     * Ids are the explicit discriminators written on the wire, so registration order does not
     * matter (6 before 5, 8 before 7 is harmless), but each id must stay unique and identical on
     * both sides; ids 0 through 10 are each used once. The direction argument limits each message
     * to the side meant to receive it.
     */
    public static void register()
    {
        SkillNetwork.register();
        SceneNetwork.register();
        CHANNEL.registerMessage(0, Request.class, Request::encode, Request::decode, Request::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Snapshot.class, Snapshot::encode, Snapshot::decode, Snapshot::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, ActivateBond.class, ActivateBond::encode, ActivateBond::decode,
            ActivateBond::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(3, BondSnapshot.class, BondSnapshot::encode, BondSnapshot::decode,
            BondSnapshot::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(4, CycleMode.class, CycleMode::encode, CycleMode::decode, CycleMode::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(6, CombatEvent.class, CombatEvent::encode, CombatEvent::decode, CombatEvent::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(5, DodgeRequest.class, DodgeRequest::encode, DodgeRequest::decode, DodgeRequest::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(8, HealingRequest.class, HealingRequest::encode, HealingRequest::decode,
            HealingRequest::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(7, GlideRequest.class, GlideRequest::encode, GlideRequest::decode, GlideRequest::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(9, AxeControl.class, AxeControl::encode, AxeControl::decode, AxeControl::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(10, TokenRedeemed.class, TokenRedeemed::encode, TokenRedeemed::decode, TokenRedeemed::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** The local client asks to start an action. */
    public static void request(SuitActions.Action action)
    {
        // NONE is filtered here so an empty action never costs a packet; the server handler does
        // not check for NONE itself.
        if (action != SuitActions.Action.NONE)
        {
            CHANNEL.sendToServer(new Request(action));
        }
    }

    /** Server -> trackers (+self): an action started, with its start time, sequence number
     *  and the playback speed / hold limit / variant it must play at. */
    public static void broadcast(ServerPlayer player, SuitActions.Action action, long startedAt, int sequence)
    {
        // Speed, hold limit and variant are looked up in SuitActions by the player's UUID at send
        // time, so the snapshot carries whatever those values are when this is called.
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new Snapshot(player.m_20148_(), action, startedAt, sequence,
                SuitActions.playbackSpeed(player.m_20148_()),
                SuitActions.holdLimit(player.m_20148_()),
                SuitActions.animationVariant(player.m_20148_())));
    }

    /** Server -> a single observer: the subject's action snapshot. */
    public static void sendTo(ServerPlayer target, ServerPlayer subject, SuitActions.Action action, long startedAt, int sequence)
    {
        // Same payload as broadcast, but built from the subject's UUID and state and delivered
        // only to target.
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> target),
            new Snapshot(subject.m_20148_(), action, startedAt, sequence,
                SuitActions.playbackSpeed(subject.m_20148_()),
                SuitActions.holdLimit(subject.m_20148_()),
                SuitActions.animationVariant(subject.m_20148_())));
    }

    private record Request(SuitActions.Action action)
    {
        private static void encode(Request msg, FriendlyByteBuf buffer)
        {
            // Both sides must share the same SuitActions.Action constants, because the enum
            // written here is read back by decode using that class.
            buffer.m_130068_(msg.action);
        }

        private static Request decode(FriendlyByteBuf buffer)
        {
            return new Request(buffer.m_130066_(SuitActions.Action.class));
        }

        /**
         * enqueueWork moves the body onto the server's main thread so game state is touched there,
         * not on the network thread; setPacketHandled runs right away, outside the queued work.
         */
        private static void handle(Request msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A missing sender or a stagger-locked player drops the request silently; nothing
                // is sent back to the client.
                if (player != null && !StaggeredEffect.locked(player))
                {
                    // The axe turns the key into a hold: press begins the wind-up, the
                    // release arrives as an AxeControl message.
                    if (msg.action == SuitActions.Action.AXE_HEAVY
                        || msg.action == SuitActions.Action.AXE_HELLFORGED)
                    {
                        SuitActions.beginAxeHold(player);
                    }
                    else
                    {
                        SuitActions.request(player, msg.action);
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * The buffer carries no field names, so the order here, in encode and in decode must agree
     * field for field.
     */
    private record Snapshot(UUID playerId, SuitActions.Action action, long startedAt, int sequence, float speed, int holdLimit, int variant)
    {
        private static void encode(Snapshot msg, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(msg.playerId);
            buffer.m_130068_(msg.action);
            buffer.m_130103_(msg.startedAt);
            buffer.m_130130_(msg.sequence);
            buffer.writeFloat(msg.speed);
            buffer.m_130130_(msg.holdLimit);
            buffer.m_130130_(msg.variant);
        }

        private static Snapshot decode(FriendlyByteBuf buffer)
        {
            // Java evaluates constructor arguments left to right, so these reads consume the
            // buffer in the order encode wrote it: UUID, action, start time, sequence, speed, hold
            // limit, variant.
            return new Snapshot(buffer.m_130259_(), buffer.m_130066_(SuitActions.Action.class), buffer.m_130258_(), buffer.m_130242_(), buffer.readFloat(), buffer.m_130242_(), buffer.m_130242_());
        }

        private static void handle(Snapshot msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            // unsafeRunWhenOn with Dist.CLIENT runs the inner lambda only on a client, and the
            // double lambda defers touching ClientSuitState until then, so a dedicated server
            // never reaches that class through this path.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSuitState.accept(msg.playerId, msg.action, msg.startedAt,
                    msg.sequence, msg.speed, msg.holdLimit, msg.variant)));
            context.setPacketHandled(true);
        }
    }

    /** The local client controls the axe hold: 0 begins it, 1 or 2 releases it. */
    public static void axeControl(int operation)
    {
        // The operation travels as a single byte; the server acts only on 0, 1 and 2 and ignores
        // any other value.
        CHANNEL.sendToServer(new AxeControl(operation));
    }

    private record AxeControl(int operation)
    {
        static void encode(AxeControl msg, FriendlyByteBuf buffer) { buffer.writeByte(msg.operation); }
        /**
         * readByte is signed, so values 0 to 127 round-trip unchanged, while for example 200
         * arrives as -56 and matches no branch in handle.
         */
        static AxeControl decode(FriendlyByteBuf buffer) { return new AxeControl(buffer.readByte()); }
        static void handle(AxeControl msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Only beginning a hold is checked against the stagger lock; the release branch is
                // reached either way, so a hold can still be released while locked.
                if (msg.operation == 0 && !StaggeredEffect.locked(player))
                {
                    SuitActions.beginAxeHold(player);
                }
                else if (msg.operation == 1 || msg.operation == 2)
                {
                    // Operation 2 passes true as the release flag and operation 1 passes false.
                    SuitActions.releaseAxe(player, msg.operation == 2);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** Server -> the redeemer: a token was redeemed. */
    public static void tokenRedeemed(ServerPlayer player)
    {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TokenRedeemed());
    }

    private record TokenRedeemed()
    {
        /**
         * Empty payload: the arrival of the message is the whole signal.
         */
        static void encode(TokenRedeemed msg, FriendlyByteBuf buffer) { }
        static TokenRedeemed decode(FriendlyByteBuf buffer) { return new TokenRedeemed(); }
        static void handle(TokenRedeemed msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            // On the client this makes exactly one SpawnTokenExtensions.pop() call per received
            // message.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpawnTokenExtensions.pop()));
            context.setPacketHandled(true);
        }
    }

    /** The local client asks to activate its bond. */
    public static void requestBond()
    {
        CHANNEL.sendToServer(new ActivateBond());
    }

    /** Server -> trackers (+self): a player's katana carry snapshot. */
    public static void broadcastBond(ServerPlayer player)
    {
        // SpawnTokens.mirror is called on the player before the snapshot is built, here and in
        // sendBond alike, so a new send path should keep that order.
        SpawnTokens.mirror(player);
        // Each snapshot carries the tick read from the player's level at the moment of sending,
        // alongside the carry data.
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new BondSnapshot(player.m_20148_(), KatanaCarry.snapshot(player),
                player.m_9236_().m_46467_()));
    }

    /** Server -> a single observer: the subject's katana carry snapshot. */
    public static void sendBond(ServerPlayer target, ServerPlayer subject)
    {
        SpawnTokens.mirror(subject);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> target),
            new BondSnapshot(subject.m_20148_(), KatanaCarry.snapshot(subject),
                subject.m_9236_().m_46467_()));
    }

    /**
     * If the bond is already active, this requests a chain parry; otherwise it activates
     * the bond. The server decides which one it means.
     */
    private record ActivateBond()
    {
        private static void encode(ActivateBond msg, FriendlyByteBuf buffer) { }
        private static ActivateBond decode(FriendlyByteBuf buffer) { return new ActivateBond(); }

        private static void handle(ActivateBond msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The stagger check sits before the branch, so a locked player can neither
                // activate the bond nor request a chain parry.
                if (player != null && !StaggeredEffect.locked(player))
                {
                    if (Bonding.active(player))
                    {
                        ChainParry.request(player);
                    }
                    else
                    {
                        Bonding.activate(player);
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record BondSnapshot(UUID playerId, CompoundTag data, long serverTick)
    {
        private static void encode(BondSnapshot msg, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(msg.playerId);
            buffer.m_130079_(msg.data);
            buffer.writeLong(msg.serverTick);
        }

        private static BondSnapshot decode(FriendlyByteBuf buffer)
        {
            UUID id = buffer.m_130259_();
            CompoundTag data = buffer.m_130260_();
            // The UUID is read before the tag to match encode, and a missing tag decodes as an
            // empty CompoundTag, so ClientBondState.accept never receives null data.
            return new BondSnapshot(id, data == null ? new CompoundTag() : data, buffer.readLong());
        }

        private static void handle(BondSnapshot msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientBondState.accept(msg.playerId, msg.data, msg.serverTick)));
            context.setPacketHandled(true);
        }
    }

    /** The local client asks to cycle its suit mode. */
    public static void requestMode()
    {
        CHANNEL.sendToServer(new CycleMode());
    }

    private record CycleMode()
    {
        private static void encode(CycleMode msg, FriendlyByteBuf buffer) { }

        private static CycleMode decode(FriendlyByteBuf buffer) { return new CycleMode(); }

        private static void handle(CycleMode msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Cycling needs no payload; the server decides the next mode from the player's
                // current state.
                if (player != null && !StaggeredEffect.locked(player))
                {
                    SuitModes.cycle(player);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** The local client asks to glide (server-gated). */
    public static void requestGlide()
    {
        CHANNEL.sendToServer(new GlideRequest());
    }

    /** The local client asks to use the healing ability. */
    public static void requestHealing()
    {
        CHANNEL.sendToServer(new HealingRequest());
    }

    private record GlideRequest()
    {
        private static void encode(GlideRequest msg, FriendlyByteBuf buffer) { }

        private static GlideRequest decode(FriendlyByteBuf buffer) { return new GlideRequest(); }

        private static void handle(GlideRequest msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null && !StaggeredEffect.locked(player))
                {
                    // The only gates applied here are a present sender and no stagger lock; any
                    // further glide conditions are up to SuitAbilities.requestGlide.
                    SuitAbilities.requestGlide(player);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record HealingRequest()
    {
        private static void encode(HealingRequest msg, FriendlyByteBuf buffer) { }

        private static HealingRequest decode(FriendlyByteBuf buffer) { return new HealingRequest(); }

        private static void handle(HealingRequest msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null && !StaggeredEffect.locked(player))
                {
                    // Goes through the equipped loadout, like the other ability keys.
                    AbilityLoadouts.activateEquipped(player, "ralriren:heal");
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** The local client requests a directional dodge. */
    public static void requestDodge(int direction)
    {
        // The direction is sent as one byte: values 0 to 255 arrive unchanged, larger ones keep
        // only their low 8 bits (260 arrives as 4) and negative ones turn positive (-1 arrives as
        // 255).
        CHANNEL.sendToServer(new DodgeRequest(direction));
    }

    private record DodgeRequest(int direction)
    {
        private static void encode(DodgeRequest msg, FriendlyByteBuf buffer) { buffer.writeByte(msg.direction); }

        /**
         * readUnsignedByte makes the decoded direction always fall in 0 to 255, whatever the
         * client passed to requestDodge.
         */
        private static DodgeRequest decode(FriendlyByteBuf buffer) { return new DodgeRequest(buffer.readUnsignedByte()); }

        private static void handle(DodgeRequest msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null && !StaggeredEffect.locked(player))
                {
                    // The already-truncated direction is what SuitDodge.request receives.
                    SuitDodge.request(player, msg.direction);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** Server -> trackers (+self): a transient combat event on a player. */
    public static void combat(ServerPlayer player, int kind, int variant, Vec3 from, Vec3 to)
    {
        // Sent to trackers and the player with the tick from the player's level at send time, so
        // every receiver gets the same tick value for one event.
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new CombatEvent(player.m_20148_(), kind, player.m_9236_().m_46467_(), variant, from, to));
    }

    private record CombatEvent(UUID playerId, int kind, long serverTick, int variant, Vec3 from, Vec3 to)
    {
        /**
         * Overloaded pair: the writer sends a vector as three doubles (24 bytes) and the reader
         * rebuilds a new Vec3 from three doubles in the same order.
         */
        private static void vector(FriendlyByteBuf buffer, Vec3 value)
        {
            buffer.writeDouble(value.f_82479_);
            buffer.writeDouble(value.f_82480_);
            buffer.writeDouble(value.f_82481_);
        }

        private static Vec3 vector(FriendlyByteBuf buffer)
        {
            return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        private static void encode(CombatEvent msg, FriendlyByteBuf buffer)
        {
            buffer.m_130077_(msg.playerId);
            // kind shares the byte truncation of a dodge direction: only the low 8 bits are
            // written and decode reads them unsigned, so kind 300 would arrive as 44. variant
            // instead uses the same int writer as the Snapshot fields.
            buffer.writeByte(msg.kind);
            buffer.writeLong(msg.serverTick);
            buffer.m_130130_(msg.variant);
            vector(buffer, msg.from);
            vector(buffer, msg.to);
        }

        private static CombatEvent decode(FriendlyByteBuf buffer)
        {
            // Both vector reads are constructor arguments evaluated left to right, so from is read
            // before to, matching the order in encode.
            return new CombatEvent(buffer.m_130259_(), buffer.readUnsignedByte(), buffer.readLong(), buffer.m_130242_(), vector(buffer), vector(buffer));
        }

        private static void handle(CombatEvent msg, Supplier<NetworkEvent.Context> supplier)
        {
            NetworkEvent.Context context = supplier.get();
            // Like the other client-bound handlers, this runs on the client's main thread via
            // enqueueWork and only on the client side, with ClientCombatState receiving every
            // field unchanged.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientCombatState.accept(msg.playerId, msg.kind, msg.serverTick, msg.variant, msg.from, msg.to)));
            context.setPacketHandled(true);
        }
    }
}
