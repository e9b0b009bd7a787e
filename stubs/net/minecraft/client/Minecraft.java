// Stand-in for Minecraft's Minecraft: the client singleton holding player, level, options, screen and the client services; the host creates and drives it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
   private static Minecraft instance;
   public final Options f_91066_ = new Options();
   public final Font f_91062_ = new Font();
   public final GameRenderer f_91063_ = new GameRenderer();
   public final MouseHandler f_91067_ = new MouseHandler();
   public final ParticleEngine f_91061_ = new ParticleEngine();
   public LocalPlayer f_91074_;
   public ClientLevel f_91073_;
   public Screen f_91080_;
   public HitResult f_91077_;
   private final Window window;
   private final ResourceManager resourceManager;
   private final RenderBuffers renderBuffers = new RenderBuffers();
   private final SoundManager soundManager = new SoundManager();
   private final MusicManager musicManager = new MusicManager();
   private final ToastComponent toasts = new ToastComponent(this);
   private final EntityModelSet entityModels = new EntityModelSet();
   private final ItemRenderer itemRenderer = new ItemRenderer();
   private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
   private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
   private Entity cameraEntity;
   private Overlay overlay;
   private boolean windowActive = true;
   private float frameTime;

   public Minecraft(Window window, ResourceManager resourceManager) {
      this.window = window;
      this.resourceManager = resourceManager;
      instance = this;
   }

   public static Minecraft m_91087_() {
      return instance;
   }

   /**
    * Only calls removed on the old screen and init on the new one; the client's own setScreen also
    * puts a title or death screen in place of null and grabs or releases the mouse.
    */
   public void m_91152_(Screen screen) {
      if (f_91080_ != null) f_91080_.m_7861_();
      f_91080_ = screen;
      if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
   }

   /**
    * Reads the current screen each call; the client instead returns a pause flag it sets each
    * tick, and only in a single-player game.
    */
   public boolean m_91104_() {
      return f_91080_ != null && f_91080_.m_7043_();
   }

   public Window m_91268_() {
      return window;
   }

   public ResourceManager m_91098_() {
      return resourceManager;
   }

   public RenderBuffers m_91269_() {
      return renderBuffers;
   }

   public SoundManager m_91106_() {
      return soundManager;
   }

   public MusicManager m_91397_() {
      return musicManager;
   }

   public ToastComponent m_91300_() {
      return toasts;
   }

   public EntityModelSet m_167973_() {
      return entityModels;
   }

   public ItemRenderer m_91291_() {
      return itemRenderer;
   }

   public BlockEntityRenderDispatcher m_167982_() {
      return blockEntityRenderDispatcher;
   }

   public EntityRenderDispatcher m_91290_() {
      return entityRenderDispatcher;
   }

   public Entity m_91288_() {
      return cameraEntity;
   }

   public void setCameraEntity(Entity entity) {
      cameraEntity = entity;
   }

   /**
    * Nothing here ever sets an overlay, so this is always null.
    */
   public Overlay m_91265_() {
      return overlay;
   }

   public boolean m_91302_() {
      return windowActive;
   }

   public float m_91296_() {
      return frameTime;
   }
}
