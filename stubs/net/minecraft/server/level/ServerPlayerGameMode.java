// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game type, its item uses and block breaking, with Forge's
// interaction and break events; mining takes no time (a block started is broken when the player finishes).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
   protected final ServerPlayer f_9245_;
   private GameType gameModeForPlayer = GameType.SURVIVAL;
   private BlockPos destroyPos;

   public ServerPlayerGameMode(ServerPlayer player) {
      this.f_9245_ = player;
   }

   public GameType m_9290_() { return gameModeForPlayer; }

   public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }

   public boolean m_9280_(BlockPos pos) {
      BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(f_9245_);
      if (gameModeForPlayer == GameType.SPECTATOR) event.setCanceled(true);
      if (MinecraftForge.EVENT_BUS.post(event) || f_9245_.m_9236_().m_8055_(pos).m_60795_()) return false;
      return f_9245_.m_9236_().m_46953_(pos, !m_9295_(), f_9245_);
   }

   // The client's mining actions: each posts LeftClickBlock (cancelled: ignored); a creative start breaks at once, otherwise
   // the finish at the started block breaks it.
   public void m_214168_(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
      if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(f_9245_)) || pos.m_123342_() >= maxBuildHeight) return;
      if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
         destroyPos = m_9295_() ? null : pos;
         if (m_9295_()) m_9280_(pos);
      } else if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK && pos.equals(destroyPos)) {
         destroyPos = null;
         m_9280_(pos);
      } else if (action == ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK) destroyPos = null;
   }

   // Right click with an item: RightClickItem (cancelled: its result), then Item.use; the stack it leaves goes to the hand.
   public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
      if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
      PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
      if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
      int count = stack.m_41613_();
      InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
      ItemStack left = result.m_19095_();
      if (left != stack) player.m_21008_(hand, left);
      if (m_9295_() && left != ItemStack.f_41583_) left.m_41764_(count);
      if (left.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
      return result.m_19089_();
   }

   // Right click on a block: RightClickBlock (cancelled: its result), the block's own use unless sneaking with an item in hand,
   // then the held item's useOn.
   public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
      PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand);
      if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
      if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
      if (!player.m_6144_() || player.m_21205_().m_41619_() && player.m_21206_().m_41619_()) {
         InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
         if (used.m_19077_()) return used;
      }
      if (stack.m_41619_()) return InteractionResult.PASS;
      int count = stack.m_41613_();
      InteractionResult result = stack.m_41661_(new UseOnContext(player, hand, hit));
      if (m_9295_()) stack.m_41764_(count);
      return result;
   }
}
