/*
 * Carries Soul Debt traffic over one SimpleChannel. register binds three message ids: State pushes
 * a filtered copy of the debt data to one player, Mash sends a bare input signal from the client
 * to the server, and Effect broadcasts a visual cue to clients near a point. Client-bound handlers
 * pass their data to DebtVisuals on the main thread, and the server-bound handler calls
 * SoulDebt.mash for the sender.
 */
package com.ralriren.nether;

import com.ralriren.client.DebtVisuals;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Packets for Soul Debt state and effects sent to clients, and mash input sent to the server. */
public final class DebtNetwork {
    /**
     * Both sides must report exactly "1", or the connection refuses the channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("ralriren", "debt"))
            .networkProtocolVersion(() -> "1").clientAcceptedVersions("1"::equals).serverAcceptedVersions("1"::equals).simpleChannel();

    /**
     * Must run before any send. Ids 0 to 2 must be registered identically on client and server.
     */
    public static void register() {
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Mash carries no payload: nothing is written, and the decoder just makes a new instance.
        CHANNEL.registerMessage(1, Mash.class, (p, b) -> {}, b -> new Mash(), Mash::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, Effect.class, Effect::encode, Effect::decode, Effect::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sync(ServerPlayer p) {
        CompoundTag t = SoulDebt.data(p), safe = new CompoundTag();
        // Only these keys reach the client, and each is copied, so the packet never shares tags
        // with live server data. Missing keys are skipped, which lets the client see cleared
        // entries such as a closed Bounty.
        for (String key : new String[]{"Remaining", "Duration", "BonusTicks", "Bounty", "Started", "Bound", "Mash", "Claim", "Trial", "Wave"})
            if (t.m_128441_(key)) safe.m_128365_(key, t.m_128423_(key).m_6426_());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new State(safe));
    }

    public static void mash() { CHANNEL.sendToServer(new Mash()); }
    public static void effect(ServerLevel level, int kind, Vec3 a, Vec3 b) {
        // Reaches clients within 80 blocks of point a in the same dimension.
        CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(a.f_82479_, a.f_82480_, a.f_82481_, 80D, level.m_46472_())),
                new Effect(kind, a, b));
    }

    private record State(CompoundTag tag) {
        static void encode(State p, FriendlyByteBuf b) { b.m_130079_(p.tag); }
        /**
         * An absent tag decodes to an empty compound, so DebtVisuals never receives null.
         */
        static State decode(FriendlyByteBuf b) { CompoundTag t = b.m_130260_(); return new State(t == null ? new CompoundTag() : t); }
        static void handle(State p, Supplier<NetworkEvent.Context> s) {
            // The work runs on the main thread, and the client-only call goes through
            // DistExecutor, so DebtVisuals is only touched on the client.
            NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DebtVisuals.state(p.tag)));
            c.setPacketHandled(true);
        }
    }
    private record Mash() {
        /**
         * The sender is checked inside the queued work, on the server thread, before the debt
         * logic runs.
         */
        static void handle(Mash p, Supplier<NetworkEvent.Context> s) { NetworkEvent.Context c = s.get(); c.enqueueWork(() -> { if (c.getSender() != null) SoulDebt.mash(c.getSender()); }); c.setPacketHandled(true); }
    }
    private record Effect(int kind, Vec3 a, Vec3 b) {
        /**
         * Writes the kind as a varint, then six doubles for a and b. decode reads them in the same
         * order, which Java's left-to-right argument evaluation keeps.
         */
        static void encode(Effect p, FriendlyByteBuf b) { b.m_130130_(p.kind); b.writeDouble(p.a.f_82479_); b.writeDouble(p.a.f_82480_); b.writeDouble(p.a.f_82481_); b.writeDouble(p.b.f_82479_); b.writeDouble(p.b.f_82480_); b.writeDouble(p.b.f_82481_); }
        static Effect decode(FriendlyByteBuf b) { return new Effect(b.m_130242_(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), new Vec3(b.readDouble(), b.readDouble(), b.readDouble())); }
        static void handle(Effect p, Supplier<NetworkEvent.Context> s) {
            NetworkEvent.Context c = s.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DebtVisuals.effect(p.kind, p.a, p.b)));
            c.setPacketHandled(true);
        }
    }
}
