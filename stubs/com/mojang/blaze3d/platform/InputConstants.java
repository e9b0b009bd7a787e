// Stand-in for Minecraft's InputConstants: keyboard and mouse keys as cached Key values with their names, and which keys are down.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class InputConstants {
   private static final Map<Integer, String> NAMED = Map.of(32, "space", 256, "escape", 257, "enter", 258, "tab", 340, "left.shift", 341, "left.control", 342, "left.alt");

   // Host: the key codes held down.
   public static final Set<Integer> held = new HashSet<>();

   /**
    * Ignores the window and reads the held set; Minecraft asks GLFW whether the key is pressed.
    */
   public static boolean m_84830_(long window, int keyCode) {
      return held.contains(keyCode);
   }

   public static Key m_84827_(int keyCode, int scanCode) {
      return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
   }

   public enum Type {
      KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

      private final String prefix;
      private final Map<Integer, Key> keys = new HashMap<>();

      Type(String prefix) {
         this.prefix = prefix;
      }

      public Key m_84895_(int value) {
         return keys.computeIfAbsent(value, v -> new Key(prefix + "." + name(v), this, v));
      }

      private String name(int v) {
         if (this == MOUSE) return v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1);
         if (v == -1) return "unknown";
         return v > 32 && v < 127 ? String.valueOf((char) Character.toLowerCase(v)) : NAMED.getOrDefault(v, String.valueOf(v));
      }
   }

   public static final class Key {
      private final String name;
      private final Type type;
      private final int value;

      Key(String name, Type type, int value) {
         this.name = name;
         this.type = type;
         this.value = value;
      }

      public Type m_84868_() {
         return type;
      }

      public int m_84873_() {
         return value;
      }

      /**
       * Builds literal English text where Minecraft gives a translatable component;
       * key.keyboard.left.shift becomes "Left Shift", and key.mouse.left becomes "Left Button".
       */
      public Component m_84875_() {
         if (type == Type.KEYSYM && value > 32 && value < 127) return Component.m_237113_(String.valueOf((char) Character.toUpperCase(value)));
         StringBuilder display = new StringBuilder();
         for (String word : name.substring(type.prefix.length() + 1).split("\\.")) {
            display.append(display.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
         }
         return Component.m_237113_(type == Type.MOUSE ? display + " Button" : display.toString());
      }

      @Override
      public String toString() {
         return name;
      }
   }
}
