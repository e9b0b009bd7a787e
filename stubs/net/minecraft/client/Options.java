// Stand-in for Minecraft's Options: the key mappings and settings the mod reads, as stored values; nothing is saved.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.settings.KeyConflictContext;

public class Options {
   public boolean f_92062_;
   public boolean f_92063_;
   public final KeyMapping f_92085_ = key("key.forward", 87, "movement");
   public final KeyMapping f_92086_ = key("key.left", 65, "movement");
   public final KeyMapping f_92087_ = key("key.back", 83, "movement");
   public final KeyMapping f_92088_ = key("key.right", 68, "movement");
   public final KeyMapping f_92089_ = key("key.jump", 32, "movement");
   public final KeyMapping f_92090_ = key("key.sneak", 340, "movement");
   public final KeyMapping f_92092_ = key("key.inventory", 69, "inventory");
   public final KeyMapping f_92094_ = key("key.drop", 81, "inventory");
   public final KeyMapping f_92095_ = new KeyMapping("key.use", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
   public final KeyMapping f_92096_ = new KeyMapping("key.attack", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
   public final KeyMapping f_92098_ = key("key.chat", 84, "multiplayer");
   private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
   private final OptionInstance<Integer> fov = new OptionInstance<>(70);
   private final Map<SoundSource, Float> soundVolumes = new HashMap<>();
   private CameraType cameraType = CameraType.FIRST_PERSON;

   private static KeyMapping key(String name, int code, String category) {
      return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, "key.categories." + category);
   }

   public CameraType m_92176_() {
      return cameraType;
   }

   public void m_92157_(CameraType type) {
      cameraType = type;
   }

   /**
    * No volume is ever stored, so every sound source reads 1.0.
    */
   public float m_92147_(SoundSource source) {
      return soundVolumes.getOrDefault(source, 1.0F);
   }

   public OptionInstance<ParticleStatus> m_231929_() {
      return particles;
   }

   public OptionInstance<Integer> m_231837_() {
      return fov;
   }

   /**
    * Empty body: no setting is written anywhere.
    */
   public void m_92169_() {
   }
}
