// Stand-in for Minecraft's Component: chat text, literal or translatable (no language table: a key shows as itself).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Chat text as a literal or a translation key with arguments, plus siblings; its JSON handling
 * differs from Minecraft's serializer, which also reads and writes style fields (colour, bold,
 * click and hover events) and the score, selector, keybind and nbt kinds, whereas this one drops
 * all style and throws on any object without text or translate.
 */
public interface Component {
   String getString();

   static MutableComponent m_237113_(String text) {
      return new MutableComponent(text, null, new Object[0]);
   }

   static MutableComponent m_237115_(String key) {
      return new MutableComponent(null, key, new Object[0]);
   }

   static MutableComponent m_237110_(String key, Object... args) {
      return new MutableComponent(null, key, args);
   }

   static MutableComponent m_237119_() {
      return m_237113_("");
   }

   class Serializer {
      public static MutableComponent m_130701_(String json) {
         JsonElement e = JsonParser.parseString(json);
         return e.isJsonNull() ? null : read(e);
      }

      public static String m_130703_(Component component) {
         return write(component).toString();
      }

      private static JsonObject write(Component component) {
         JsonObject o = new JsonObject();
         if (!(component instanceof MutableComponent c)) {
            o.addProperty("text", component.getString());
            return o;
         }
         if (c.text != null) o.addProperty("text", c.text);
         else {
            o.addProperty("translate", c.key);
            if (c.args.length > 0) {
               JsonArray with = new JsonArray();
               for (Object a : c.args) with.add(a instanceof Component arg ? write(arg) : new JsonPrimitive(String.valueOf(a)));
               o.add("with", with);
            }
         }
         if (!c.siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.siblings) extra.add(write(sibling));
            o.add("extra", extra);
         }
         return o;
      }

      private static MutableComponent read(JsonElement e) {
         if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
         if (e.isJsonArray()) {
            MutableComponent first = null;
            for (JsonElement part : e.getAsJsonArray()) {
               if (first == null) first = read(part);
               else first.m_7220_(read(part));
            }
            if (first == null) throw new JsonParseException("Unexpected empty array of components");
            return first;
         }
         if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
         JsonObject o = e.getAsJsonObject();
         MutableComponent c;
         if (o.has("text")) c = m_237113_(o.get("text").getAsString());
         else if (o.has("translate")) {
            Object[] args = new Object[o.has("with") ? o.getAsJsonArray("with").size() : 0];
            for (int i = 0; i < args.length; i++) {
               JsonElement a = o.getAsJsonArray("with").get(i);
               args[i] = a.isJsonPrimitive() ? a.getAsString() : read(a);
            }
            c = m_237110_(o.get("translate").getAsString(), args);
         } else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
         if (o.has("extra")) for (JsonElement part : o.getAsJsonArray("extra")) c.m_7220_(read(part));
         return c;
      }
   }
}
