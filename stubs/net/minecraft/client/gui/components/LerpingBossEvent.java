// Stand-in for Minecraft's LerpingBossEvent: the client copy of a boss bar, with the progress it was last sent.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
   public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
      super(id, name, color, overlay);
      m_142711_(progress);
   }
}
