// Stand-in for Minecraft's BossEvent: a boss bar's id, name and progress (colour and style are not kept).
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
   private final UUID id;
   private Component name;
   private float progress = 1.0F;

   public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
      this.id = id;
      this.name = name;
   }

   public UUID m_18860_() {
      return id;
   }

   public Component m_18861_() {
      return name;
   }

   public void m_6456_(Component name) {
      this.name = name;
   }

   public float m_142717_() {
      return progress;
   }

   public void m_142711_(float progress) {
      this.progress = progress;
   }

   public enum BossBarColor {
      RED, YELLOW, WHITE
   }

   public enum BossBarOverlay {
      PROGRESS, NOTCHED_6
   }
}
