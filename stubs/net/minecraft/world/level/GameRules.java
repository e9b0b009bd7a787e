// Stand-in for Minecraft's GameRules: per-level boolean rules with their vanilla defaults, settable by the host.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Only these two rules exist, unlike Minecraft's many; a value is made from the key's default on
 * first lookup.
 */
public class GameRules {
   public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot", true);
   public static final Key<BooleanValue> f_46139_ = new Key<>("naturalRegeneration", true);
   private final Map<Key<BooleanValue>, BooleanValue> rules = new HashMap<>();

   public BooleanValue m_46170_(Key<BooleanValue> key) {
      return rules.computeIfAbsent(key, k -> new BooleanValue(k.def));
   }

   public boolean m_46207_(Key<BooleanValue> key) {
      return m_46170_(key).m_46223_();
   }

   public static final class Key<T> {
      private final String id;
      private final boolean def;

      Key(String id, boolean def) {
         this.id = id;
         this.def = def;
      }

      @Override
      public String toString() {
         return id;
      }
   }

   public static class BooleanValue {
      private boolean value;

      BooleanValue(boolean value) {
         this.value = value;
      }

      public boolean m_46223_() {
         return value;
      }
   }
}
