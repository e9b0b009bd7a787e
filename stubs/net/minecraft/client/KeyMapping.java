// Stand-in for Minecraft's KeyMapping (with Forge's context and modifier): bound key, held state and a queue of clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
   public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
   private final String name;
   private final KeyModifier keyModifier;
   private InputConstants.Key key;
   private boolean isDown;
   private int clickCount;

   public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
      this(name, context, KeyModifier.NONE, type, keyCode, category);
   }

   /**
    * Drops context and category; Forge's KeyMapping keeps the conflict context.
    */
   public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
      this.name = name;
      this.keyModifier = modifier;
      this.key = type.m_84895_(keyCode);
      ALL.put(name, this);
   }

   public static void m_90854_() {
   }

   /**
    * Minecraft's click is static, taking a key and counting a click on the mapping bound to it.
    */
   public void click() {
      ++clickCount;
   }

   public boolean m_90857_() {
      return isDown;
   }

   public void m_7249_(boolean down) {
      isDown = down;
   }

   public boolean m_90859_() {
      if (clickCount == 0) return false;
      --clickCount;
      return true;
   }

   public String m_90860_() {
      return name;
   }

   public void m_90848_(InputConstants.Key key) {
      this.key = key;
   }

   public boolean m_90832_(int keyCode, int scanCode) {
      return keyCode == -1 ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
            : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
   }

   public Component m_90863_() {
      return key.m_84875_();
   }

   public InputConstants.Key getKey() {
      return key;
   }

   public KeyModifier getKeyModifier() {
      return keyModifier;
   }
}
