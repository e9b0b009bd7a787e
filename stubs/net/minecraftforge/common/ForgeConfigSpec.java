// Stand-in for Forge's ForgeConfigSpec: named values with defaults and ranges; get() gives the default until set.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForgeConfigSpec {
   private final List<ConfigValue<?>> values;

   private ForgeConfigSpec(List<ConfigValue<?>> values) {
      this.values = Collections.unmodifiableList(values);
   }

   public List<ConfigValue<?>> getValues() {
      return values;
   }

   public static class Builder {
      private final List<ConfigValue<?>> values = new ArrayList<>();

      public IntValue defineInRange(String path, int defaultValue, int min, int max) {
         IntValue v = new IntValue(path, defaultValue, min, max);
         values.add(v);
         return v;
      }

      public ForgeConfigSpec build() {
         return new ForgeConfigSpec(new ArrayList<>(values));
      }
   }

   public static class ConfigValue<T> {
      private final String path;
      private final T defaultValue;
      private T value;

      ConfigValue(String path, T defaultValue) {
         this.path = path;
         this.defaultValue = defaultValue;
      }

      public String getPath() {
         return path;
      }

      public T get() {
         return value == null ? defaultValue : value;
      }

      public void set(T value) {
         this.value = value;
      }
   }

   public static class IntValue extends ConfigValue<Integer> {
      private final int min, max;

      IntValue(String path, int defaultValue, int min, int max) {
         super(path, defaultValue);
         this.min = min;
         this.max = max;
      }

      @Override
      public void set(Integer value) {
         if (value < min || value > max) throw new IllegalArgumentException(getPath() + " must be in " + min + ".." + max + ": " + value);
         super.set(value);
      }
   }
}
