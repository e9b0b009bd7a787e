// Stand-in for Minecraft's MutableComponent: text or translation key with args, and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
   final String text, key;
   final Object[] args;
   final List<Component> siblings = new ArrayList<>();
   // The client's language table (the host loads assets/*/lang/en_us.json); a key it lacks shows as itself.
   public static final Map<String, String> LANGUAGE = new HashMap<>();

   MutableComponent(String text, String key, Object[] args) {
      this.text = text;
      this.key = key;
      this.args = args;
   }

   public MutableComponent m_7220_(Component sibling) {
      siblings.add(sibling);
      return this;
   }

   // Formatting only changes how the text is drawn.
   public MutableComponent m_130940_(ChatFormatting format) {
      return this;
   }

   public String getString() {
      StringBuilder b = new StringBuilder(text != null ? text : key);
      if (text == null && LANGUAGE.containsKey(key)) {
         Object[] shown = new Object[args.length];
         for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
         b = new StringBuilder(String.format(LANGUAGE.get(key), shown));
      } else for (int i = 0; i < args.length; i++) {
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
