/*
 * Carries player progress between server and client over one channel. The client sends an empty
 * request, and the server answers with a state message holding a progress tag; the server can also
 * push short text notices. The client stores each received tag in its player's persistent data
 * under "ralriren_progress" and passes notices to ProgressionScreen. register must run before any
 * send, because it binds each message class and its id to the channel.
 */
package com.ralriren.network;

import com.ralriren.client.ProgressionScreen;
import com.ralriren.progression.CoreProgress;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ProgressionNetwork {
    /**
     * Both sides accept only protocol "1", so a peer that registers this channel with another
     * version is refused when it connects.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ralriren", "progression"))
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions(v -> "1".equals(v))
            .serverAcceptedVersions(v -> "1".equals(v))
            .simpleChannel();

    /**
     * Ids 0, 1 and 2 are the discriminators on the wire, and both ends must bind the same class to
     * each id. Request has no payload, so its encoder writes nothing and its decoder just builds a
     * fresh instance.
     */
    public static void register() {
        CHANNEL.registerMessage(0, Request.class, (m, b) -> {}, b -> new Request(), Request::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, State.class, State::encode, State::decode, State::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Notice.class, Notice::encode, Notice::decode, Notice::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** Client asks the server for the latest snapshot. */
    public static void request() {
        CHANNEL.sendToServer(new Request());
    }

    /** Server pushes a copy of the progress snapshot to the player. */
    public static void sync(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new State(CoreProgress.data(player).m_6426_()));
    }

    /** Sends a toast notice with the given id (at most 32 chars) to the player. */
    public static void toast(ServerPlayer player, String id) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Notice(id));
    }

    private record Notice(String id) {
        static void encode(Notice m, FriendlyByteBuf buf) {
            buf.m_130072_(m.id, 32);
        }

        static Notice decode(FriendlyByteBuf buf) {
            // Reads with the same limit of 32 that encode writes with.
            return new Notice(buf.m_130136_(32));
        }

        static void handle(Notice m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // enqueueWork defers the call to the main thread, and the nested supplier keeps
            // ProgressionScreen from being referenced unless this runs on the client.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ProgressionScreen.notice(m.id)));
            c.setPacketHandled(true);
        }
    }

    private record Request() {
        static void handle(Request msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer p = c.getSender();
                // With no sender there is no player to answer, so the request is dropped.
                if (p == null) return;
                // 10-tick anti-spam between re-syncs
                long now = p.m_9236_().m_46467_();
                var tag = CoreProgress.data(p);
                // Example: a stored RequestedAt of 100 and a now of 105 give 5 < 10, so it returns
                // without syncing; at a now of 110 the gap is 10 and it proceeds.
                if (tag.m_128441_("RequestedAt") && now - tag.m_128454_("RequestedAt") < 10L) return;
                // The stamp is written before sync, so any request arriving within the next 10
                // ticks is refused.
                tag.m_128356_("RequestedAt", now);
                sync(p);
            });
            c.setPacketHandled(true);
        }
    }

    private record State(CompoundTag tag) {
        static void encode(State m, FriendlyByteBuf buf) {
            buf.m_130079_(m.tag);
        }

        static State decode(FriendlyByteBuf buf) {
            CompoundTag t = buf.m_130260_();
            // A null tag is replaced by an empty one, so the client never stores null.
            return new State(t == null ? new CompoundTag() : t);
        }

        static void handle(State m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> {
                        Minecraft mc = Minecraft.m_91087_();
                        // When f_91074_ is null, the snapshot is discarded rather than kept for
                        // later.
                        if (mc.f_91074_ != null) {
                            // Each snapshot replaces the previous one under the same key.
                            mc.f_91074_.getPersistentData().m_128365_("ralriren_progress", m.tag);
                        }
                    }));
            c.setPacketHandled(true);
        }
    }
}
