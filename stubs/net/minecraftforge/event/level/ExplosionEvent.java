// Stand-in for Forge's ExplosionEvent: an explosion; Start fires before it takes effect and is cancelable.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Explosion;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
   private final Explosion explosion;

   public ExplosionEvent(Explosion explosion) {
      this.explosion = explosion;
   }

   public Explosion getExplosion() {
      return explosion;
   }

   @Cancelable
   public static class Start extends ExplosionEvent {
      public Start(Explosion explosion) {
         super(explosion);
      }
   }
}
