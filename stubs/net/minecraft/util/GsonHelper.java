// Stand-in for Minecraft's GsonHelper: typed reads of JSON members, failing with Minecraft's messages.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;

public class GsonHelper {
   /**
    * Gson's JsonParser.parseReader reads leniently, so some malformed JSON that Minecraft's strict
    * parse rejects is accepted here.
    */
   public static JsonObject m_13859_(Reader reader) {
      JsonElement e = JsonParser.parseReader(reader);
      if (!e.isJsonObject()) throw new JsonParseException("JSON data was null, empty or not an object");
      return e.getAsJsonObject();
   }

   private static JsonElement primitive(JsonObject json, String member, String type, boolean number) {
      if (!json.has(member)) throw new JsonSyntaxException("Missing " + member + ", expected to find a " + type);
      JsonElement e = json.get(member);
      if (!e.isJsonPrimitive() || number && !e.getAsJsonPrimitive().isNumber())
         throw new JsonSyntaxException("Expected " + member + " to be a " + type + ", was " + e);
      return e;
   }

   public static String m_13906_(JsonObject json, String member) {
      return primitive(json, member, "string", false).getAsString();
   }

   public static int m_13927_(JsonObject json, String member) {
      return primitive(json, member, "Int", true).getAsInt();
   }

   public static float m_13915_(JsonObject json, String member) {
      return primitive(json, member, "Float", true).getAsFloat();
   }
}
