// Stand-in for Minecraft's RandomSource: a seeded generator (java.util.Random), deterministic for a seed.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
   static RandomSource m_216335_(long seed) {
      Random random = new Random(seed);
      return new RandomSource() {
         public boolean m_188499_() {
            return random.nextBoolean();
         }

         public int m_188503_(int bound) {
            return random.nextInt(bound);
         }

         public long m_188505_() {
            return random.nextLong();
         }

         public float m_188501_() {
            return random.nextFloat();
         }

         public double m_188500_() {
            return random.nextDouble();
         }
      };
   }

   // Unseeded in Minecraft; here seed 0, so runs repeat.
   static RandomSource m_216327_() {
      return m_216335_(0L);
   }

   boolean m_188499_();

   int m_188503_(int bound);

   long m_188505_();

   float m_188501_();

   double m_188500_();
}
