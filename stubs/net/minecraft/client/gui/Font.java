// Stand-in for Minecraft's Font: every character is 6 px wide and lines are 9 px high; wraps at spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
   public final int f_92710_ = 9;

   public int m_92895_(String text) {
      return text.length() * 6;
   }

   public int m_92724_(FormattedCharSequence text) {
      return m_92895_(text(text));
   }

   public String m_92834_(String text, int maxWidth) {
      return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
   }

   /**
    * A word wider than maxWidth stays whole on its own line here; the client's font breaks it.
    */
   public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
      List<FormattedCharSequence> lines = new ArrayList<>();
      StringBuilder line = new StringBuilder();
      for (String word : text.getString().split(" ", -1)) {
         if (line.length() > 0 && m_92895_(line + " " + word) > maxWidth) {
            lines.add(new Line(line.toString()));
            line.setLength(0);
         }
         line.append(line.length() > 0 ? " " : "").append(word);
      }
      lines.add(new Line(line.toString()));
      return lines;
   }

   static String text(FormattedCharSequence sequence) {
      return sequence instanceof Line line ? line.text : "";
   }

   private record Line(String text) implements FormattedCharSequence {
   }
}
