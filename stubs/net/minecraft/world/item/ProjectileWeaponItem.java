// Stand-in for Minecraft's ProjectileWeaponItem: the base of bows and crossbows.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
   public ProjectileWeaponItem(Properties properties) {
      super(properties);
   }
}
