// Stand-in for Forge's InputEvent: raw key and mouse-button input, and attack/use/pick clicks about to be handled (those two cancelable).
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
   @Cancelable
   public static class InteractionKeyMappingTriggered extends InputEvent {
      private final int button;
      private final InteractionHand hand;
      private boolean swingHand = true;

      public InteractionKeyMappingTriggered(int button, InteractionHand hand) {
         this.button = button;
         this.hand = hand;
      }

      /**
       * The kind of click comes from the button number here (0 attack, 1 use), while Forge
       * compares the event's key mapping with the game's attack, use and pick keys.
       */
      public boolean isAttack() {
         return button == 0;
      }

      public boolean isUseItem() {
         return button == 1;
      }

      public InteractionHand getHand() {
         return hand;
      }

      public void setSwingHand(boolean value) {
         swingHand = value;
      }

      public boolean shouldSwingHand() {
         return swingHand;
      }
   }

   public static class Key extends InputEvent {
      private final int key, scanCode, action, modifiers;

      public Key(int key, int scanCode, int action, int modifiers) {
         this.key = key;
         this.scanCode = scanCode;
         this.action = action;
         this.modifiers = modifiers;
      }

      public int getKey() {
         return key;
      }

      public int getScanCode() {
         return scanCode;
      }

      public int getAction() {
         return action;
      }

      public int getModifiers() {
         return modifiers;
      }
   }

   public abstract static class MouseButton extends InputEvent {
      private final int button, action, modifiers;

      protected MouseButton(int button, int action, int modifiers) {
         this.button = button;
         this.action = action;
         this.modifiers = modifiers;
      }

      public int getButton() {
         return button;
      }

      public int getAction() {
         return action;
      }

      public int getModifiers() {
         return modifiers;
      }

      @Cancelable
      public static class Pre extends MouseButton {
         public Pre(int button, int action, int modifiers) {
            super(button, action, modifiers);
         }
      }
   }
}
