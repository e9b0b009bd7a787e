// Stand-in for Minecraft's MapDecoration: the map marker kinds, with their icon numbers.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
   public enum Type {
      RED_X(26);

      private final byte icon;

      Type(int icon) {
         this.icon = (byte)icon;
      }

      public byte m_77803_() {
         return icon;
      }
   }
}
