/*
 * Sends render and sound cues from the server to clients: entity targets for a detection effect,
 * container positions, relic effects, incinerate rays and music cues. Each public method builds
 * one record and sends it either to the player or, for relic and incinerate, to the player and
 * those tracking them. Each record's encode and decode must write and read fields in the same
 * order. Decode also bounds counts and clamps tick lengths, and it throws on out-of-range data
 * before the handler runs. Handlers defer to the main thread and call the client visuals classes
 * only on the client dist.
 */
package com.ralriren.network;

import com.ralriren.client.IncinerateVisuals;
import com.ralriren.client.LifeVisuals;
import com.ralriren.client.RelicVisuals;
import com.ralriren.client.SceneMusic;
import com.ralriren.common.LifeDetect;
import com.ralriren.common.NecroIncinerate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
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

// Server-to-client scene messages; client and server must share protocol version 4.
public final class SceneNetwork {
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("ralriren", "scenes"))
            .networkProtocolVersion(() -> "4")
            .clientAcceptedVersions(v -> "4".equals(v))
            .serverAcceptedVersions(v -> "4".equals(v))
            .simpleChannel();

    /**
     * Ids need not follow registration order, but each class must keep its id on both ends;
     * Incinerate holds 4.
     */
    public static void register() {
        CHANNEL.registerMessage(4, Incinerate.class, Incinerate::encode, Incinerate::decode,
                Incinerate::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(0, Life.class, Life::encode, Life::decode, Life::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Music.class, Music::encode, Music::decode, Music::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Chests.class, Chests::encode, Chests::decode, Chests::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, Relic.class, Relic::encode, Relic::decode, Relic::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** Sends Detect targets as entity UUIDs plus the cast origin to the player,
     *  for client-side rendering. */
    public static void life(ServerPlayer player, List<UUID> targets, Vec3 center, int ticks, long cast) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Life(targets, center, ticks, cast));
    }

    /** Plays a music cue on the player's client. No-op when the music assets
     *  are absent. */
    public static void music(ServerPlayer player, int cue) {
        // MusicEdition is evaluated on the sending side, so this check reflects the server's
        // classpath, not the receiving client's.
        if (MusicEdition.enabled()) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Music(cue));
        }
    }

    private record Life(List<UUID> targets, Vec3 center, int ticks, long cast) {
        static void encode(Life m, FriendlyByteBuf buf) {
            // Layout: target count, each UUID, the three center coordinates as doubles, ticks,
            // then cast as a long; decode reads in exactly this order.
            buf.m_130130_(m.targets.size());
            for (UUID u : m.targets) {
                buf.m_130077_(u);
            }
            buf.writeDouble(m.center.f_82479_);
            buf.writeDouble(m.center.f_82480_);
            buf.writeDouble(m.center.f_82481_);
            buf.m_130130_(m.ticks);
            buf.writeLong(m.cast);
        }

        static Life decode(FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            // The count is checked before any UUID is read, so a negative or oversized value is
            // rejected without allocating or reading further.
            if (n < 0 || n > LifeDetect.MAX_TARGETS) {
                throw new IllegalArgumentException("Life Detect target bound");
            }
            List<UUID> targets = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                targets.add(buf.m_130259_());
            }
            Vec3 center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // Ticks are clamped to 0-600, so a sent 900 becomes 600 and -5 becomes 0; cast is
            // passed through as read.
            int ticks = Math.min(600, Math.max(0, buf.m_130242_()));
            return new Life(targets, center, ticks, buf.readLong());
        }

        static void handle(Life m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // The lambda runs only on the client dist, and the nested suppliers keep LifeVisuals
            // from being referenced anywhere else.
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> LifeVisuals.accept(m.targets, m.center, m.ticks, m.cast)));
            c.setPacketHandled(true);
        }
    }

    /** Sends container positions for the client to mark until the ticks run out. */
    public static void chests(ServerPlayer player, List<BlockPos> positions, int ticks) {
        // Positions are sent as given; on the client, decode rejects a list longer than
        // LifeDetect.MAX_TARGETS.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new Chests(positions, ticks));
    }

    /** Relic effect; fans out to the bearer's trackers AND the bearer's own
     *  client. */
    public static void relic(ServerPlayer player, int kind) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Relic(player.m_20148_(), kind));
    }

    private record Relic(UUID owner, int kind) {
        static void encode(Relic m, FriendlyByteBuf buf) {
            buf.m_130077_(m.owner);
            // writeByte keeps only the low 8 bits and decode reads them unsigned, so kinds arrive
            // as 0-255: 300 becomes 44 and -1 becomes 255.
            buf.writeByte(m.kind);
        }

        static Relic decode(FriendlyByteBuf buf) {
            return new Relic(buf.m_130259_(), buf.readUnsignedByte());
        }

        static void handle(Relic m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> RelicVisuals.absorb(m.owner, m.kind)));
            c.setPacketHandled(true);
        }
    }

    /** Incinerate FX for the owner and players tracking the owner, starting at
     *  the owner's eye position. Render-only. */
    public static void incinerate(ServerPlayer player, boolean active, Vec3[] ends, int[] faces, boolean stamp) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Incinerate(player.m_20148_(), active, player.m_146892_(), ends, faces, stamp));
    }

    private record Incinerate(UUID owner, boolean active, Vec3 origin, Vec3[] ends, int[] faces, boolean stamp) {
        static void vec(FriendlyByteBuf buf, Vec3 v) {
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }

        static Vec3 vec(FriendlyByteBuf buf) {
            double x = buf.readDouble();
            double y = buf.readDouble();
            double z = buf.readDouble();
            Vec3 v = new Vec3(x, y, z);
            // A non-finite coordinate is rejected at the boundary.
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                throw new IllegalArgumentException("Incinerate coordinates");
            }
            return v;
        }

        static void encode(Incinerate m, FriendlyByteBuf buf) {
            buf.m_130077_(m.owner);
            buf.writeBoolean(m.active);
            vec(buf, m.origin);
            // stamp sits between the origin and the endpoints, and decode must read it at the same
            // point.
            buf.writeBoolean(m.stamp);
            // Only an active ray carries endpoints, and then ends and faces must each hold at
            // least FRAME_POINTS entries or indexing fails while encoding.
            if (m.active) {
                for (int i = 0; i < NecroIncinerate.FRAME_POINTS; i++) {
                    vec(buf, m.ends[i]);
                    // Faces go out as one byte each, and decode caps them at 6, so a sent 9
                    // arrives as 6.
                    buf.writeByte(m.faces[i]);
                }
            }
        }

        static Incinerate decode(FriendlyByteBuf buf) {
            UUID owner = buf.m_130259_();
            boolean active = buf.readBoolean();
            Vec3 origin = vec(buf);
            boolean stamp = buf.readBoolean();
            // An active ray always carries exactly 27 endpoints.
            Vec3[] ends = new Vec3[active ? NecroIncinerate.FRAME_POINTS : 0];
            // faces is sized to match ends, so an inactive message decodes with two empty arrays.
            int[] faces = new int[ends.length];
            for (int i = 0; i < ends.length; i++) {
                ends[i] = vec(buf);
                // Face index clamped to 0-6.
                faces[i] = Math.min(6, buf.readUnsignedByte());
                // Reject endpoints farther than 26 blocks (26^2 = 676) from the origin.
                if (ends[i].m_82557_(origin) > 676.0) {
                    throw new IllegalArgumentException("Incinerate reach");
                }
            }
            return new Incinerate(owner, active, origin, ends, faces, stamp);
        }

        static void handle(Incinerate m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> IncinerateVisuals.accept(m.owner, m.active, m.origin, m.ends, m.faces, m.stamp)));
            c.setPacketHandled(true);
        }
    }

    private record Music(int cue) {
        static void encode(Music m, FriendlyByteBuf buf) {
            buf.writeByte(m.cue);
        }

        static Music decode(FriendlyByteBuf buf) {
            // The cue travels as one unsigned byte, so only 0-255 reach SceneMusic.cue, and higher
            // values wrap as in Relic.
            return new Music(buf.readUnsignedByte());
        }

        static void handle(Music m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SceneMusic.cue(m.cue)));
            c.setPacketHandled(true);
        }
    }

    private record Chests(List<BlockPos> positions, int ticks) {
        static void encode(Chests m, FriendlyByteBuf buf) {
            // Layout: count, each position, then ticks; decode bounds the count by
            // LifeDetect.MAX_TARGETS.
            buf.m_130130_(m.positions.size());
            for (BlockPos p : m.positions) {
                buf.m_130064_(p);
            }
            buf.m_130130_(m.ticks);
        }

        static Chests decode(FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            if (n < 0 || n > LifeDetect.MAX_TARGETS) {
                throw new IllegalArgumentException("Chest reveal bound");
            }
            // Capacity is taken from n only after the bound check above.
            List<BlockPos> positions = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                positions.add(buf.m_130135_());
            }
            // Same 0-600 clamp as Life, so 1000 ticks arrive as 600.
            return new Chests(positions, Math.max(0, Math.min(600, buf.m_130242_())));
        }

        static void handle(Chests m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> RelicVisuals.chests(m.positions, m.ticks)));
            c.setPacketHandled(true);
        }
    }
}
