// Stand-in for Minecraft's RandomSpreadType: how a structure's chunk is spread within its grid cell.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

public enum RandomSpreadType {
   LINEAR, TRIANGULAR;

   int evaluate(Random random, int bound) {
      return this == LINEAR ? random.nextInt(bound) : (random.nextInt(bound) + random.nextInt(bound)) / 2;
   }
}
