/*
 * Defines one network channel carrying two messages between client and server for the forge
 * screen. The client sends Buy with an entity id, a session token and a weapon. The server handler
 * throttles it, checks the entity and hands it to HellForge.upgrade, then answers with a State
 * snapshot. State is also sent when the smith is first opened, and the client passes it to
 * HellForgeScreen. The token in State comes from the player's "ForgeSession" data, and the client
 * must send it back in Buy for an upgrade to pass.
 */
package com.ralriren.forge;

import com.ralriren.client.HellForgeScreen;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.KatanaBond;
import com.ralriren.skill.SkillProgress;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ForgeNetwork {
    /**
     * Both sides accept only an exact match with this string, so a client and server built with
     * different values cannot join the channel.
     */
    private static final String VERSION = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
    .named(new ResourceLocation("ralriren", "hell_forge"))
    .networkProtocolVersion(() -> VERSION)
    .clientAcceptedVersions(VERSION::equals)
    .serverAcceptedVersions(VERSION::equals)
    .simpleChannel();

    public static void register() {
        // The discriminators 0 and 1 identify each message on the wire. Each side must register
        // the same ids for the same classes, and each message is limited to one direction.
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode,
        State::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Buy.class, Buy::encode, Buy::decode,
        Buy::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * The overload without a weapon always requests the axe.
     */
    public static void buy(int entity, UUID token) {
        buy(entity, token, HellForge.Weapon.AXE);
    }

    public static void buy(int entity, UUID token, HellForge.Weapon weapon) {
        CHANNEL.sendToServer(new Buy(entity, token, weapon));
    }

    /**
     * Builds a snapshot for one player and sends it only to that player. It reads the current
     * "ForgeSession" token, the two skill flags, the core count and both weapons' status. msg
     * carries the result text, which is empty when the screen is first opened.
     */
    public static void state(ServerPlayer player, HellSmith smith, String msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(
        smith.m_19879_(), player.getPersistentData().m_128342_("ForgeSession"),
        SkillProgress.has(player, "cape_axe"),
        SkillProgress.has(player, "hell_recall"),
        HellForge.cores(player), CapeAxe.hellforged(player),
        KatanaBond.unlocked(player), KatanaBond.hellforged(player), msg));
    }

    public record State(int entity, UUID token, boolean axe, boolean recall,
    int cores, boolean upgraded, boolean katana, boolean katanaUpgraded, String message) {
        /**
         * Fields are written in exactly the order decode reads them back. Any field added or moved
         * has to change both methods, or every later field is misread. The message is capped at
         * 160 in both places.
         */
        static void encode(State packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.entity);
            buf.m_130077_(packet.token);
            buf.writeBoolean(packet.axe);
            buf.writeBoolean(packet.recall);
            buf.m_130130_(packet.cores);
            buf.writeBoolean(packet.upgraded);
            buf.writeBoolean(packet.katana);
            buf.writeBoolean(packet.katanaUpgraded);
            buf.m_130072_(packet.message, 160);
        }

        static State decode(FriendlyByteBuf buf) {
            return new State(buf.m_130242_(), buf.m_130259_(), buf.readBoolean(),
            buf.readBoolean(), buf.m_130242_(), buf.readBoolean(),
            buf.readBoolean(), buf.readBoolean(), buf.m_130136_(160));
        }

        /**
         * The screen update is queued rather than run on the network thread, and DistExecutor
         * limits it to the client so a dedicated server never touches the screen class.
         */
        static void handle(State packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context value = context.get();
            value.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> HellForgeScreen.accept(packet)));
            value.setPacketHandled(true);
        }
    }

    private record Buy(int entity, UUID token, HellForge.Weapon weapon) {
        static void encode(Buy packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.entity);
            buf.m_130077_(packet.token);
            buf.m_130068_(packet.weapon);
        }

        static Buy decode(FriendlyByteBuf buf) {
            return new Buy(buf.m_130242_(), buf.m_130259_(),
            buf.m_130066_(HellForge.Weapon.class));
        }

        /**
         * All checks run inside the queued work, so they see game state on the server thread.
         */
        static void handle(Buy packet, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context value = context.get();
            value.enqueueWork(() -> {
                ServerPlayer player = value.getSender();
                if (player == null) return;
                CompoundTag data = player.getPersistentData();
                long now = player.m_9236_().m_46467_();
                // Ignore clicks arriving within 5 ticks of the previous one
                if (data.m_128441_("ForgeClickAt") && now
                    - data.m_128454_("ForgeClickAt") < 5L) return;
                // The timestamp is stored before the entity and distance checks. A click that
                // later fails those checks still starts a new 5-tick window. For example, clicks
                // at ticks 100, 103 and 105: the one at 103 is dropped (3 < 5), and the one at 105
                // is accepted because it is compared with 100.
                data.m_128356_("ForgeClickAt", now);
                // The id is looked up only in the sender's own level. Any result that is not a
                // HellSmith, or one that fails nearby, is silently ignored.
                Entity entity = player.m_9236_().m_6815_(packet.entity);
                if (entity instanceof HellSmith smith
                    && HellForge.nearby(player, smith)) {
                    String result = HellForge.upgrade(player, smith, packet.token,
                    packet.weapon);
                    // A reply is sent only while a session tag exists.
                    if (data.m_128403_("ForgeSession"))
                        ForgeNetwork.state(player, smith, result);
                }
            });
            value.setPacketHandled(true);
        }
    }
}
