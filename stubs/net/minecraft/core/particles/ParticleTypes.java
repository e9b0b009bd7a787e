// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends.
package net.minecraft.core.particles;

public class ParticleTypes {
   /**
    * These are bare objects that no registry knows; Minecraft registers each particle type in its
    * particle-type registry.
    */
   public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();
   public static final SimpleParticleType f_123744_ = new SimpleParticleType();
   public static final SimpleParticleType f_123745_ = new SimpleParticleType();
   public static final SimpleParticleType f_123746_ = new SimpleParticleType();
   public static final SimpleParticleType f_123755_ = new SimpleParticleType();
   public static final SimpleParticleType f_123759_ = new SimpleParticleType();
   public static final SimpleParticleType f_123762_ = new SimpleParticleType();
   public static final SimpleParticleType f_123765_ = new SimpleParticleType();
   public static final SimpleParticleType f_123783_ = new SimpleParticleType();
   public static final SimpleParticleType f_123797_ = new SimpleParticleType();
   public static final SimpleParticleType f_123810_ = new SimpleParticleType();
   public static final SimpleParticleType f_175830_ = new SimpleParticleType();
}
