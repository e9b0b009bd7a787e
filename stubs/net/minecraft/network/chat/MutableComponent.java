// Stand-in for Minecraft's MutableComponent: text or translation key with args, appended siblings and formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
   final String text, key;
   final Object[] args;
   final List<Component> siblings = new ArrayList<>();
   private final List<ChatFormatting> formats = new ArrayList<>();

   MutableComponent(String text, String key, Object[] args) {
      this.text = text;
      this.key = key;
      this.args = args;
   }

   public MutableComponent m_7220_(Component sibling) {
      siblings.add(sibling);
      return this;
   }

   public MutableComponent m_130940_(ChatFormatting format) {
      formats.add(format);
      return this;
   }

   public List<ChatFormatting> formats() {
      return formats;
   }

   public String getString() {
      StringBuilder b = new StringBuilder(text != null ? text : key);
      for (int i = 0; i < args.length; i++) {
         b.append(i == 0 ? "[" : ", ").append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
         if (i == args.length - 1) b.append(']');
      }
      for (Component c : siblings) b.append(c.getString());
      return b.toString();
   }

   @Override
   public String toString() {
      return getString();
   }
}
