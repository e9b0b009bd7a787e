// Stand-in for Forge's ForgeConfigSpec: named values with defaults and ranges; get() gives the default until set.
package net.minecraftforge.common;

public class ForgeConfigSpec {
   private ForgeConfigSpec() {
   }

   public static class Builder {
      public IntValue defineInRange(String path, int defaultValue, int min, int max) {
         return new IntValue(path, defaultValue, min, max);
      }

      public ForgeConfigSpec build() {
         return new ForgeConfigSpec();
      }
   }

   /**
    * Forge keeps values in the built spec's config, and getPath gives a list of strings; here the
    * value lives in this object.
    */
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
