// Stand-in for Minecraft's LocalPlayer: the client's own player with its movement input and the chat and action-bar messages
// shown on it; drops go out as action packets the host delivers.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
   public Input f_108618_ = new Input();
   public final List<ServerboundPlayerActionPacket> sentActions = new ArrayList<>();
   public final List<Component> chatMessages = new ArrayList<>();
   public final List<Component> actionBarMessages = new ArrayList<>();

   public LocalPlayer(ClientLevel level, String name) {
      super(level, name);
   }

   @Override
   public void m_5661_(Component message, boolean actionBar) {
      (actionBar ? actionBarMessages : chatMessages).add(message);
   }

   public boolean m_108700_(boolean fullStack) {
      ItemStack selected = m_150109_().m_36056_();
      ItemStack removed = selected.m_41619_() ? ItemStack.f_41583_ : selected.m_41620_(fullStack ? selected.m_41613_() : 1);
      sentActions.add(new ServerboundPlayerActionPacket(fullStack ? ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS
         : ServerboundPlayerActionPacket.Action.DROP_ITEM, BlockPos.f_121853_, Direction.DOWN));
      return !removed.m_41619_();
   }
}
