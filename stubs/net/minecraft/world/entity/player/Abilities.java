// Stand-in for Minecraft's Abilities: a player's invulnerable and flying flags.
package net.minecraft.world.entity.player;

public class Abilities {
   public boolean f_35934_;
   public boolean f_35935_;
}
