// The stand-in host's Mixin global properties: a plain map.
package standin;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Keys are name records, so equal names share one value, and an absent key gives the fallback.
 */
public class MixinProperties implements IGlobalPropertyService {
   private record Key(String name) implements IPropertyKey {}
   private final Map<IPropertyKey, Object> values = new HashMap<>();

   @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
   @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T)this.values.get(key); }
   @Override public void setProperty(IPropertyKey key, Object value) { this.values.put(key, value); }
   @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T fallback) { return (T)this.values.getOrDefault(key, fallback); }
   @Override public String getPropertyString(IPropertyKey key, String fallback) { Object v = this.values.get(key); return v == null ? fallback : v.toString(); }
}
