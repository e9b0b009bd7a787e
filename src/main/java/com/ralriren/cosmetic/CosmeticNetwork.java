/*
 * Carries cosmetic traffic on one channel: a Request goes from client to server with the chosen id
 * and the client's catalog revision, and a State goes back with the catalog JSON, its revision and
 * a feedback line. The server handler throttles requests, asks Cosmetics to apply the choice and
 * answers through sync, which also resends bond data; the client handler stores the catalog and
 * feedback. register must run before either message is sent.
 */
package com.ralriren.cosmetic;

import com.ralriren.client.CosmeticScreen;
import com.ralriren.network.SpawnNetwork;

import java.util.Optional;
import java.util.function.Supplier;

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

public final class CosmeticNetwork {
    /**
     * Both sides must report protocol "1"; a mismatch makes the channel refuse the connection.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ralriren", "cosmetics"))
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions("1"::equals)
            .serverAcceptedVersions("1"::equals)
            .simpleChannel();

    public static void register() {
        // Discriminators 0 and 1 identify the two message types and must match on client and
        // server.
        CHANNEL.registerMessage(
                0,
                Request.class,
                Request::encode,
                Request::decode,
                Request::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(
                1,
                State.class,
                State::encode,
                State::decode,
                State::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void request(String id) {
        // An empty id only asks for a fresh catalog; the handler then replies without a message.
        CHANNEL.sendToServer(new Request(id, CosmeticCatalog.clientRevision));
    }

    public static void sync(ServerPlayer p, String message) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new State(CosmeticCatalog.json(), CosmeticCatalog.revision(), message));
        SpawnNetwork.sendBond(p, p);
    }

    private record Request(String id, String revision) {
        static void encode(Request p, FriendlyByteBuf b) {
            // These length caps must match the ones in decode; 40 leaves room for the 36-character
            // revision string.
            b.m_130072_(p.id, 128);
            b.m_130072_(p.revision, 40);
        }

        static Request decode(FriendlyByteBuf b) {
            return new Request(b.m_130136_(128), b.m_130136_(40));
        }

        static void handle(Request p, Supplier<NetworkEvent.Context> s) {
            var c = s.get();
            c.enqueueWork(() -> {
                ServerPlayer player = c.getSender();
                if (player == null) return;
                long now = player.m_9236_().m_46467_();
                var t = player.getPersistentData();
                // Ignore requests arriving less than 3 ticks after the previous one.
                if (t.m_128441_("CosmeticRequestAt") && now - t.m_128454_("CosmeticRequestAt") < 3)
                    return;
                // The stamp is refreshed only for accepted requests: after one at tick 100, a
                // request at 102 is dropped and one at 103 goes through.
                t.m_128356_("CosmeticRequestAt", now);
                CosmeticNetwork.sync(
                        player,
                        p.id.isEmpty() ? "" : Cosmetics.request(player, p.id, p.revision));
            });
            c.setPacketHandled(true);
        }
    }

    private record State(String json, String revision, String message) {
        static void encode(State p, FriendlyByteBuf b) {
            b.m_130072_(p.json, 60000);
            b.m_130072_(p.revision, 40);
            b.m_130072_(p.message, 200);
        }

        static State decode(FriendlyByteBuf b) {
            return new State(b.m_130136_(60000), b.m_130136_(40), b.m_130136_(200));
        }

        static void handle(State p, Supplier<NetworkEvent.Context> s) {
            var c = s.get();
            // The body runs only on the client side, so a server never touches CosmeticScreen; if
            // accept throws on bad JSON, the feedback is not updated either.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                CosmeticCatalog.accept(p.json, p.revision);
                CosmeticScreen.feedback = p.message;
            }));
            c.setPacketHandled(true);
        }
    }
}
