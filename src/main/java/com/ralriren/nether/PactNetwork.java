/*
 * Sets up one Forge network channel and the five messages sent on it for the pact and recall
 * screens. Server code pushes a State tag or an open-recall signal to one player, and the client
 * screen answers through choose, requestRecallTalk or requestRecallReturn. Each handler queues its
 * work onto the receiving side's main thread, then marks the packet handled. register must run
 * before any send helper is used.
 */
package com.ralriren.nether;

import com.ralriren.client.PactScreen;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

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

public final class PactNetwork {
	/**
	 * Both sides must report protocol "3", so a peer with another version string is refused;
	 * change all three strings together when a message's wire format changes.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
			.named(new ResourceLocation("ralriren", "pact"))
			.networkProtocolVersion(() -> "3")
			.clientAcceptedVersions("3"::equals)
			.serverAcceptedVersions("3"::equals)
			.simpleChannel();

	/**
	 * Ids 0 to 4 are the discriminators written on the wire, so each must stay the same on client
	 * and server; the direction limits which way each message may travel.
	 */
	public static void register() {
		CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(1, Choice.class, Choice::encode, Choice::decode, Choice::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(2, RecallReturn.class, RecallReturn::encode, RecallReturn::decode,
				RecallReturn::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(3, RecallTalk.class, RecallTalk::encode, RecallTalk::decode,
				RecallTalk::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		CHANNEL.registerMessage(4, OpenRecall.class, OpenRecall::encode, OpenRecall::decode,
				OpenRecall::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}

	public static void requestRecallTalk() { CHANNEL.sendToServer(new RecallTalk()); }
	public static void openRecall(ServerPlayer player) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenRecall()); }
	public static void requestRecallReturn() { CHANNEL.sendToServer(new RecallReturn()); }
	/**
	 * State carries the tag returned by m_6426_ for this player's PactEncounter data, built at the
	 * moment of sending.
	 */
	public static void sync(ServerPlayer player) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(PactEncounter.data(player).m_6426_())); }
	public static void choose(UUID token, boolean accept) { CHANNEL.sendToServer(new Choice(token, accept)); }

	/**
	 * No fields: the message id alone is the request, so encode writes nothing and decode builds
	 * an empty record.
	 */
	private record RecallReturn() {
		static void encode(RecallReturn ignored, FriendlyByteBuf buffer) {}
		static RecallReturn decode(FriendlyByteBuf buffer) { return new RecallReturn(); }
		static void handle(RecallReturn ignored, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			// getSender is null when no player sent the packet, so the work is skipped then.
			context.enqueueWork(() -> { if (context.getSender() != null) HellRecall.returnHome(context.getSender()); });
			context.setPacketHandled(true);
		}
	}

	private record OpenRecall() {
		static void encode(OpenRecall ignored, FriendlyByteBuf buffer) {}
		static OpenRecall decode(FriendlyByteBuf buffer) { return new OpenRecall(); }
		static void handle(OpenRecall ignored, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			// Returning a method reference from the supplier means PactScreen is only reached once
			// the client dist runs it, so a dedicated server never loads it.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> PactScreen::openRecall));
			context.setPacketHandled(true);
		}
	}

	private record RecallTalk() {
		static void encode(RecallTalk ignored, FriendlyByteBuf buffer) {}
		static RecallTalk decode(FriendlyByteBuf buffer) { return new RecallTalk(); }
		static void handle(RecallTalk ignored, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			context.enqueueWork(() -> { if (context.getSender() != null) HellRecall.openDialogue(context.getSender()); });
			context.setPacketHandled(true);
		}
	}

	private record State(CompoundTag tag) {
		static void encode(State message, FriendlyByteBuf buffer) { buffer.m_130079_(message.tag); }
		/**
		 * A null tag from the read becomes an empty CompoundTag, so acceptState never receives
		 * null.
		 */
		static State decode(FriendlyByteBuf buffer) { CompoundTag t = buffer.m_130260_(); return new State(t == null ? new CompoundTag() : t); }
		static void handle(State message, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PactScreen.acceptState(message.tag)));
			context.setPacketHandled(true);
		}
	}

	private record Choice(UUID token, boolean accept) {
		/**
		 * decode reads the UUID then the boolean, matching this write order; reordering either
		 * side shifts the fields.
		 */
		static void encode(Choice message, FriendlyByteBuf buffer) { buffer.m_130077_(message.token); buffer.writeBoolean(message.accept); }
		static Choice decode(FriendlyByteBuf buffer) { return new Choice(buffer.m_130259_(), buffer.readBoolean()); }
		static void handle(Choice message, Supplier<NetworkEvent.Context> ctx) {
			NetworkEvent.Context context = ctx.get();
			context.enqueueWork(() -> {
				// A rejected choice resends the current state to the client
				if (context.getSender() != null && !PactEncounter.choose(context.getSender(), message.token, message.accept))
					sync(context.getSender());
			});
			// Marked handled at once although the choice is only queued; the lambda runs later on
			// the server thread.
			context.setPacketHandled(true);
		}
	}
}
