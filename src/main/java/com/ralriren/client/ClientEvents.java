package com.ralriren.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.model.KatanaPose;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.Disguise;
import com.ralriren.common.Fury;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.Humanity;
import com.ralriren.common.Interrogated;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.Rooted;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.SuitActions;
import com.ralriren.common.SuitDodge;
import com.ralriren.common.SuitModes;
import com.ralriren.common.TightGrip;
import com.ralriren.common.Warhead;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.forge.HellSmith;
import com.ralriren.nether.HellRecall;
import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.PactNetwork;
import com.ralriren.network.SkillNetwork;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Npc;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class ClientEvents {

    /// Whether a cape axe hold is open and waiting for its release
    private static boolean axeHeld;

    /// Latest world and hand FOVs reported by the compute events
    static double worldFov = 70;
    static double handFov = 70;

    /// Reentrancy latch: the scene renderer draws players through
    /// vanilla rendering, which fires the player render event again
    private static boolean sceneRendering;

    /// One-time keybind migration has already run
    private static boolean migratedKeys;

    /// Previous tick's jump-down sample for glide edge detection
    private static boolean jumpWasDown;

    /// Configured FOV feeds the world value, the rest the hand value
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fov(ViewportEvent.ComputeFov e) {
        if (e.usedConfiguredFov()) worldFov = e.getFOV();
        else handFov = e.getFOV();
    }

    /// Whether the player was on the ground at the start of the tick,
    /// before this tick's jump lifted them off
    private static boolean groundedAtTickStart = true;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase == TickEvent.Phase.START) {
            // A missing player counts as grounded. This is sampled in the START phase, so on the
            // tick a ground jump lifts the player, the END phase still sees them as grounded and
            // does not start a glide.
            groundedAtTickStart = mc.f_91074_ == null || mc.f_91074_.m_20096_();
            return;
        }
        if (event.phase != TickEvent.Phase.END) return;

        // These run before the world check, so they still advance or settle on ticks with no world
        // or player.
        ClientSuitState.syncLevel();
        ClientBondState.tick();
        ClientCombatState.tick();
        // With no world the hold is dropped without sending a release, since there is nothing to
        // send it for.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            axeHeld = false;
            return;
        }
        // The overlay does not advance while the game is paused.
        if (!mc.m_91104_()) IncubationOverlay.tick();
        // Pruning runs on every 40th value of the player's tick counter.
        if (mc.f_91074_.f_19797_ % 40 == 0) ClientSuitState.prune();
        // One-time migration of keys left on R: dodge moves to left
        // alt, and punch moves to B when it shared R with dodge
        if (!migratedKeys) {
            // The latch is set before any check, so the migration runs at most once per client
            // run, even when no key is on R. Logout does not reset it.
            migratedKeys = true;
            // sharedDefault must be sampled before dodge is rebound. Checked afterwards, dodge
            // would no longer be on R, so punch would never move.
            boolean sharedDefault = ClientRegistration.PUNCH.getKey().m_84873_() == GLFW.GLFW_KEY_R
                    && ClientRegistration.DODGE.getKey().m_84873_() == GLFW.GLFW_KEY_R;
            if (ClientRegistration.DODGE.getKey().m_84873_() == GLFW.GLFW_KEY_R) {
                ClientRegistration.DODGE.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_LEFT_ALT));
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
            if (sharedDefault) {
                ClientRegistration.PUNCH.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_B));
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
        }
        // Keys only act with no screen open and the game unpaused
        boolean input = mc.f_91080_ == null && !mc.m_91104_();
        boolean ready = input && !Interrogated.active(mc.f_91074_) && SuitActions.isSuited(mc.f_91074_);

        // An open axe hold ends when the use key is released or the hold
        // becomes invalid: a valid release throws, otherwise it cancels
        if (axeHeld) {
            boolean valid = ready
                    && mc.m_91302_()
                    && CapeAxe.usable(mc.f_91074_, mc.f_91074_.m_21205_());
            // A release is also sent when the hold turns invalid, for example when a screen opens.
            // axeControl uses 0 to open, 1 to throw and 2 to cancel.
            if (!valid || !mc.f_91066_.f_92095_.m_90857_()) {
                SpawnNetwork.axeControl(valid ? 1 : 2);
                axeHeld = false;
            }
        }

        // Each of these loops keeps draining the mapping's queued presses even when the action is
        // refused. A press made while a screen is open or the suit is unavailable is dropped, not
        // replayed on a later tick.
        while (ClientRegistration.SUMMON.m_90859_()) {
            if (input && !Interrogated.active(mc.f_91074_)) {
                int phase = Bonding.phase(mc.f_91074_);
                // The order matters. With humanity engaged, phase 4 shows the reclaim hint instead
                // of bonding. Any other phase with humanity not engaged does nothing.
                if (phase == Bonding.READY) {
                    SpawnNetwork.requestBond();
                } else if (phase == Bonding.INCUBATING) {
                    mc.f_91074_.m_5661_(
                            Component.m_237115_("bond.ralriren.wait"), true);
                } else if (Humanity.engaged(mc.f_91074_)) {
                    mc.f_91074_.m_5661_(Component.m_237113_(
                            "Use " + ClientRegistration.BATTLE.m_90863_().getString()
                                    + " to reclaim the suit"), true);
                } else if (phase == Bonding.ACTIVE) {
                    SpawnNetwork.requestBond();
                }
            }
        }
        while (ClientRegistration.COSMETICS.m_90859_()) {
            if (input && Cosmetics.permitted(mc.f_91074_)) {
                mc.m_91152_(new CosmeticScreen());
            }
        }
        while (ClientRegistration.SKILLS.m_90859_()) {
            if (input) mc.m_91152_(new SkillTreeScreen());
        }
        while (ClientRegistration.PULL.m_90859_()) {
            if (ready) SkillNetwork.request(10, "", 0, "");
        }
        // Battle mode is also reachable while humanity is engaged
        while (ClientRegistration.BATTLE.m_90859_()) {
            if (input && (ready || Humanity.engaged(mc.f_91074_))) {
                SkillNetwork.request(9, "", 0, "");
            }
        }
        while (ClientRegistration.ORGANIZER.m_90859_()) {
            if (input) mc.m_91152_(new AbilityScreen());
        }
        FuryControls.tick(ready);
        // The flurry keeps striking while attack is held
        if (ready && mc.m_91302_() && SlashingFlurry.active(mc.f_91074_)
                && mc.f_91066_.f_92096_.m_90857_()) {
            // This is the same request id 11 that combatInput sends for an attack click during the
            // flurry.
            SkillNetwork.request(11, "", 0, "");
        }
        // A fresh mid-air jump press in mode 1 starts a glide, or asks
        // for the air mobility skill when already gliding
        boolean jumpDown = input && mc.f_91066_.f_92089_.m_90857_();
        // jumpDown is false whenever a screen is open or the game is paused. Closing a screen with
        // jump still held therefore reads as a fresh press on the next tick.
        if (jumpDown && !jumpWasDown && !groundedAtTickStart
                && ready && SuitModes.current(mc.f_91074_) == 1
                && !mc.f_91074_.m_20096_()
                && !mc.f_91074_.m_150110_().f_35935_) {
            if (mc.f_91074_.m_21255_()) {
                SkillNetwork.request(3, "", 0, "");
            } else {
                SpawnNetwork.requestGlide();
            }
        }
        // This is updated every END tick, even when the glide checks fail, so a held key never
        // triggers twice.
        jumpWasDown = jumpDown;
        // Dodge direction from the held movement key, backwards by default
        while (ClientRegistration.DODGE.m_90859_()) {
            if (ready) {
                // Keys are checked in a fixed order, so the first held key wins. With none held
                // the value is 1, the same as the second key.
                int direction = mc.f_91066_.f_92085_.m_90857_() ? 0
                        : mc.f_91066_.f_92087_.m_90857_() ? 1
                        : mc.f_91066_.f_92086_.m_90857_() ? 2
                        : mc.f_91066_.f_92088_.m_90857_() ? 3 : 1;
                SpawnNetwork.requestDodge(direction);
            }
        }
        while (ClientRegistration.PACT.m_90859_()) {
            if (input && PactEncounter.phase(mc.f_91074_) == 3) {
                mc.m_91152_(new PactScreen());
            }
        }
    }

    /// Routes vanilla attack/use clicks into suit actions, and swallows
    /// them while an ability locks the arms
    @SubscribeEvent
    public static void combatInput(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Clicks made with a screen open are left to vanilla.
        if (p == null || mc.f_91080_ != null) return;
        if (Hellbreaker.active(p) || Interrogated.active(p)
                || ShadowWalk.active(p)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        // Using an item near the recall target opens the conversation
        // instead; only the main-hand event sends the request
        if (e.isUseItem() && HellRecall.canInteract(p)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            // Use fires once per hand, so both events are canceled but the request is sent only
            // once.
            if (e.getHand() == InteractionHand.MAIN_HAND) {
                PactNetwork.requestRecallTalk();
            }
            return;
        }
        if (!Bonding.active(p)) return;
        if (Rooted.locked(p) || Fury.active(p)
                || AbilityCharge.active(p) || NecroAttacks.charging(p)
                || NecroIncinerate.active(p)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        if (e.isAttack() && SlashingFlurry.active(p)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            SkillNetwork.request(11, "", 0, "");
            return;
        }
        boolean axe = CapeAxe.isAxe(p.m_21205_());
        if (axe && (e.isAttack() || e.isUseItem())) {
            e.setCanceled(true);
            e.setSwingHand(false);
            // Off-hand events are canceled too, so the off-hand item is not used alongside the
            // axe. Only the main-hand event sends a request.
            if (e.getHand() != InteractionHand.MAIN_HAND) return;
            if (e.isAttack()) {
                SpawnNetwork.request(SuitActions.Action.AXE_LIGHT);
            } else if (!axeHeld) {
                // Use opens a hold; the tick watcher sends its release
                axeHeld = true;
                SpawnNetwork.axeControl(0);
            }
            return;
        }
        if (e.isUseItem() && SuitActions.heavyPunchAvailable(p)
                && heavyPunchInput(mc.f_91077_, p)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            if (e.getHand() == InteractionHand.MAIN_HAND) {
                SpawnNetwork.request(SuitActions.Action.HEAVY_PUNCH);
            }
            return;
        }
        // Bare-hand attacks punch, except on blocks, which stay vanilla mining
        if (e.isAttack() && p.m_21205_().m_41619_()
                && (mc.f_91077_ == null
                || mc.f_91077_.m_6662_() != HitResult.Type.BLOCK)) {
            e.setCanceled(true);
            e.setSwingHand(false);
            SpawnNetwork.request(SuitActions.Action.PUNCH);
        }
    }

    /// Whether a use click should become a heavy punch: not while the
    /// offhand holds a usable item, not on blocks, and not on entities
    /// that have their own interaction
    private static boolean heavyPunchInput(HitResult hit, Player p) {
        // An empty off hand, or an off-hand item with no use animation, does not block the heavy
        // punch.
        if (!p.m_21206_().m_41619_()
                && p.m_21206_().m_41780_() != UseAnim.NONE) return false;
        // A null hit, or a hit that is neither a block nor an entity, allows the punch.
        if (hit == null) return true;
        if (hit.m_6662_() == HitResult.Type.BLOCK) return false;
        if (!(hit instanceof EntityHitResult entity)) return true;
        Entity target = entity.m_82443_();
        if (target instanceof Npc
                || target instanceof HellSmith
                || target instanceof TamableAnimal
                || target instanceof AbstractHorse
                || target instanceof ArmorStand
                || target instanceof Boat
                || target instanceof AbstractMinecart) return false;
        return true;
    }

    /// While the katana is being absorbed, its first-person animation
    /// replaces both hands
    @SubscribeEvent
    public static void katanaAbsorbing(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // A negative progress means no absorption is running.
        if (p == null || KatanaAbsorption.progress(p,
                e.getPartialTick()) < 0) return;
        e.setCanceled(true);
        // Both hands are canceled, but the animation is drawn once, from the main-hand event.
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        KatanaAbsorption.firstPerson(e.getPoseStack(),
                e.getMultiBufferSource(), e.getPackedLight(), p, e.getPartialTick());
    }

    /// A held katana replaces both vanilla hands with its own pose
    @SubscribeEvent
    public static void katanaHand(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || Hellbreaker.active(p) || !KatanaPose.held(p)) return;
        if (ClientAbilities.hidden(p)) return;
        e.setCanceled(true);
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        KatanaPose.firstPerson(p, e.getPartialTick(), e.getPoseStack(),
                e.getMultiBufferSource(), e.getPackedLight());
    }

    /// The cape axe in the main hand draws the suit's arsenal hands
    @SubscribeEvent
    public static void arsenalHand(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || Hellbreaker.active(p) || Rooted.locked(p) || !Bonding.visible(p)) return;
        if (ClientAbilities.hidden(p)) return;
        if (!CapeAxe.isAxe(p.m_21205_())) return;
        if (!CapeAxe.isAxe(e.getItemStack())
                && e.getHand() == InteractionHand.MAIN_HAND) return;
        e.setCanceled(true);
        if (e.getHand() == InteractionHand.MAIN_HAND) {
            ClientRegistration.renderer.renderArsenalHands(
                    p, e.getPartialTick(), e.getPoseStack(),
                    e.getMultiBufferSource(), e.getPackedLight());
        }
    }

    /// Fury raises both arms, drawn once from the main-hand event
    @SubscribeEvent
    public static void furyHands(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || !Fury.active(p) || Rooted.locked(p) || !Bonding.visible(p)) return;
        e.setCanceled(true);
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        // Brace eases in over the first 8 ticks of fury
        float brace = ClientCombatState.ease(FuryVisuals.age(p, e.getPartialTick()) / 8f);
        // The loop runs twice, side -1 drawing the left arm and side 1 the right. Each arm is
        // pushed and popped, so transforms do not accumulate.
        for (int side = -1; side <= 1; side += 2) {
            PoseStack pose = e.getPoseStack();
            pose.m_85836_();
            pose.m_85837_(side * 0.64, -0.45 + brace * 0.03, -1.25 - brace * 0.05);
            pose.m_85841_(0.8f, -0.8f, -0.8f);
            pose.m_252781_(Axis.f_252529_.m_252977_(65));
            pose.m_252781_(Axis.f_252403_.m_252977_(-side * 12));
            pose.m_252880_(side * 5 / 16f, -0.125f, 0);
            ClientRegistration.renderer.renderArm(p,
                    side > 0 ? HumanoidArm.RIGHT : HumanoidArm.LEFT,
                    e.getPartialTick(), pose, e.getMultiBufferSource(),
                    e.getPackedLight());
            pose.m_85849_();
        }
    }

    /// Empty-hand punches draw the right arm winding up, extending and
    /// recovering; the heavy punch uses longer phases and a deeper thrust
    @SubscribeEvent
    public static void punchHand(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || Rooted.locked(p) || !Bonding.visible(p) || ClientAbilities.hidden(p)) return;
        SuitActions.Action action = ClientSuitState.action(p);
        if (!SuitActions.fist(action) || !p.m_21205_().m_41619_()) return;
        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        e.setCanceled(true);
        boolean heavy = ClientSuitState.action(p) == SuitActions.Action.HEAVY_PUNCH;
        float t = ClientSuitState.elapsed(p, e.getPartialTick());
        // recover starts falling at t = 5 for a light punch and at t = 24 for a heavy one. Its
        // argument reaches 1 after 5 or 8 more ticks, at t = 10 or 32.
        float recover = 1 - ClientBondState.smooth((t - (heavy ? 24 : 5)) / (heavy ? 8 : 5));
        // Only the heavy wind-up is scaled by recover. The light wind-up's argument reaches 1 at t
        // = 2.
        float wind = heavy ? ClientBondState.smooth(t / 20) * recover : ClientBondState.smooth(t / 2);
        // The extend argument goes from 0 to 1 over t 2..3 for a light punch and over t 20..22 for
        // a heavy one.
        float extend = ClientBondState.smooth((t - (heavy ? 20 : 2)) / (heavy ? 2 : 1)) * recover;
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        // With wind, extend and recover all 1, a light punch ends at x 0.23, z -0.80 and a heavy
        // one at x 0.30, z -0.92.
        pose.m_85837_(0.40 + (heavy ? 0.10 : 0) * wind - (heavy ? 0.20 : 0.17) * extend, -0.43 + 0.04 * extend,
                -0.38 + (heavy ? 0.18 : 0.06) * wind - (heavy ? 0.72 : 0.48) * extend);
        pose.m_85841_(1f, -1f, -1f);
        // The arm pitches from 45 to 80 degrees as extend goes from 0 to 1.
        pose.m_252781_(Axis.f_252529_.m_252977_(45 + 35 * extend));
        pose.m_252880_(0.3125f, -0.125f, 0);
        ClientRegistration.renderer.renderArm(p, HumanoidArm.RIGHT,
                e.getPartialTick(), pose, e.getMultiBufferSource(), e.getPackedLight());
        pose.m_85849_();
    }

    /// Interrogation and tight grip draw a raised gripping right arm;
    /// during interrogation the offhand is hidden and the arm appears
    /// only after the first 4 ticks
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void gripHand(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || Rooted.locked(p) || !Bonding.visible(p)) return;
        boolean interrogating = Interrogated.active(p);
        if (!interrogating && !TightGrip.active(p)) return;
        if (e.getHand() != InteractionHand.MAIN_HAND) {
            // Tight grip leaves the off hand to vanilla; only interrogation hides it.
            if (interrogating) e.setCanceled(true);
            return;
        }
        // The cancel comes before the age check, so for the first 4 ticks of interrogation no hand
        // is drawn at all.
        e.setCanceled(true);
        float grip = interrogating
                ? SpawnSuitModel.interrogationWeight(p, e.getPartialTick()) : 1f;
        if (interrogating && SpawnSuitModel.interrogationAge(p, e.getPartialTick()) < 4) return;
        float shake = SpawnSuitModel.interrogationShake(p, e.getPartialTick());
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        // At grip 0 the arm sits 0.35 lower, at y = -0.79, rising to -0.44 at full grip.
        pose.m_85837_(0.36, -0.44 - (1 - grip) * 0.35, -0.6 + shake * 0.07);
        pose.m_85841_(1f, -1f, -1f);
        pose.m_252781_(Axis.f_252529_.m_252977_(45 + 32 * grip));
        pose.m_252880_(0.3125f, -0.125f, 0);
        ClientRegistration.renderer.renderArm(p, HumanoidArm.RIGHT,
                e.getPartialTick(), pose, e.getMultiBufferSource(), e.getPackedLight());
        pose.m_85849_();
    }

    /// Clears all client-side trackers when leaving a world
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // groundedAtTickStart is not reset here. It is resampled on the next START tick that has a
        // player.
        axeHeld = false;
        jumpWasDown = false;
        ProgressionScreen.clearNotices();
        IncinerateVisuals.clear();
        FuryControls.clear();
        BloodVisuals.clear();
        SkillTreeScreen.clear();
        DisguiseRenderer.clear();
        ClientSuitState.clear();
        ClientBondState.clear();
        ClientCombatState.clear();
        IncubationOverlay.clear();
    }

    /// Movement input is zeroed during warhead, interrogation, rooting
    /// and the first 8 ticks of a dodge
    @SubscribeEvent
    public static void dodgeInput(MovementInputUpdateEvent event) {
        // Negative values, meaning no dodge, do not lock movement. 0 is passed as the partial
        // tick.
        float time = ClientCombatState.dodgeElapsed(event.getEntity(), 0);
        if (Warhead.active(event.getEntity())
                || Interrogated.active(event.getEntity())
                || Rooted.locked(event.getEntity())
                || (time >= 0 && time < SuitDodge.MOVE_TICKS)) {
            Input input = event.getInput();
            // Both movement axes and the flag are cleared together, so no input leaks through.
            input.f_108567_ = 0;
            input.f_108566_ = 0;
            input.f_108572_ = false;
        }
    }

    // ── Player rendering: bonded players render as the suit ──────

    @SubscribeEvent
    public static void renderPlayer(RenderPlayerEvent.Pre event) {
        // The latch makes the nested event raised by the scene renderer fall through to vanilla
        // rendering instead of recursing.
        if (ClientRegistration.renderer == null || sceneRendering) return;
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
        if (player.m_5833_()) return;
        float yaw = Mth.m_14189_(event.getPartialTick(),
                player.f_19859_, player.m_146908_());
        if (Bonding.visible(player)) {
            event.setCanceled(true);
            // Vanilla is already canceled here, so a hidden bonded player is not drawn at all. A
            // disguise takes precedence over the suit.
            if (ClientAbilities.hidden(player)) return;
            if (Disguise.active(player)) {
                DisguiseRenderer.render(event, player);
                return;
            }
            ClientRegistration.renderer.m_7392_(player, yaw, event.getPartialTick(),
                    event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
        } else if (ClientBondState.armWeight(player, event.getPartialTick()) > 0
                && !player.m_20145_()) {
            // During the bonding scene the scene renderer draws the player
            event.setCanceled(true);
            // Match the player's own slim or wide model
            sceneRendering = true;
            try {
                // Players whose model name is not "slim" use the wide scene.
                var scene = player.m_108564_().equals("slim")
                        ? ClientRegistration.sceneSlim : ClientRegistration.scene;
                scene.m_7392_(player, yaw, event.getPartialTick(),
                        event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
            } finally {
                // This resets in finally. If a throw left the latch set, every later player render
                // would skip this handler.
                sceneRendering = false;
            }
        }
    }

    /// Bonded players' vanilla arms are drawn by the suit renderer
    @SubscribeEvent
    public static void renderArm(RenderArmEvent event) {
        if (ClientRegistration.renderer == null
                || !Bonding.visible(event.getPlayer())
                || event.getPlayer().m_20145_()) return;
        event.setCanceled(true);
        // The event carries no partial tick, so the client's current one is used.
        ClientRegistration.renderer.renderArm(event.getPlayer(), event.getArm(),
                Minecraft.m_91087_().m_91296_(), event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight());
    }

    /// Hides the hands during shadow walk, when viewing through another
    /// entity, and while the body is hidden, rooted or concealed
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void camouflagedHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && ShadowWalk.active(player)) {
            event.setCanceled(true);
            return;
        }
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // Viewing through any entity other than the player hides the hands.
        boolean firstPerson = Minecraft.m_91087_().m_91288_() == p;
        if (!firstPerson || ClientAbilities.hidden(p) || Rooted.locked(p)
                || SpawnSuitModel.concealsBody(p, event.getPartialTick())) {
            event.setCanceled(true);
        }
    }

    /// Draws the bonding scene's hand while the arm animation runs
    @SubscribeEvent
    public static void handScene(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.m_5833_()
                || mc.f_91074_.m_20145_()) return;
        // This does not cancel the event, so the scene hand is drawn alongside whatever else
        // renders.
        if (ClientBondState.armElapsed(mc.f_91074_, event.getPartialTick()) >= 0) {
            IncubationScene.renderHand(event);
        }
    }

    /// The pull animation replaces the pulling arm's hand with a cast
    /// and yank pose
    @SubscribeEvent
    public static void pullHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || Rooted.locked(p) || !Bonding.visible(p)
                || ClientAbilities.hidden(p)) return;
        if (p.m_5833_()) return;
        if (PullAnimation.weight(p, event.getPartialTick()) <= 0) return;
        boolean left = PullAnimation.left(p);
        HumanoidArm arm = left ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // Only the hand event belonging to the pulling arm is canceled. The arm itself is drawn
        // once, from the main-hand event.
        boolean main = arm == p.m_5737_();
        if (event.getHand() == (main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)) {
            event.setCanceled(true);
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        float cast = PullAnimation.cast(p, event.getPartialTick());
        float yank = PullAnimation.yank(p, event.getPartialTick());
        float side = left ? -1f : 1f;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(side * 0.40, -0.38 - yank * 0.06, -0.38 - cast * 0.20 + yank * 0.16);
        pose.m_85841_(1f, -1f, -1f);
        pose.m_252781_(Axis.f_252529_.m_252977_(30 + cast * 42 - yank * 24));
        pose.m_252880_(left ? -0.3125f : 0.3125f, -0.125f, 0);
        ClientRegistration.renderer.renderArm(p, arm, event.getPartialTick(),
                pose, event.getMultiBufferSource(), event.getPackedLight());
        pose.m_85849_();
    }

    /// In first person the camera tilts down by up to 12 degrees with
    /// the bonding arm animation
    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91066_.m_92176_().m_90612_()) return;
        // At arm weight 1 the pitch rises by 12 degrees, and by 6 at weight 0.5.
        event.setPitch(event.getPitch()
                + 12 * ClientBondState.armWeight(mc.f_91074_, (float) event.getPartialTick()));
    }

    // ── Belt chains in first person ────────

    /// Draws the belt chains in first person for a bonded player, even
    /// when another handler canceled the hand render
    @SubscribeEvent(receiveCanceled = true)
    public static void idleChains(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (ShadowWalk.active(mc.f_91074_)) return;
        if (mc.m_91288_() != mc.f_91074_) return;
        if (Rooted.locked(mc.f_91074_)) return;
        if (!Bonding.active(mc.f_91074_)) return;
        if (mc.f_91074_.m_20145_()) return;
        if (mc.f_91074_.m_5833_()) return;
        if (ClientAbilities.hidden(mc.f_91074_)) return;
        // Drawing only from the main-hand event keeps the chains from being drawn twice per frame.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(0.0, -0.18, -0.2);
        pose.m_85841_(1f, -1f, 1f);
        BeltChains.render(pose, event.getMultiBufferSource(),
                event.getPackedLight(), mc.f_91074_,
                event.getPartialTick(), true);
        pose.m_85849_();
    }

    /// When the suit HUD replaces vanilla, the health, armour and
    /// experience bar overlays are canceled
    @SubscribeEvent
    public static void vanillaHud(RenderGuiOverlayEvent.Pre event) {
        // Overlays other than these three always render as normal.
        if (!SuitHud.replacesVanilla()) return;
        ResourceLocation id = event.getOverlay().id();
        if (id.equals(VanillaGuiOverlay.PLAYER_HEALTH.id())
                || id.equals(VanillaGuiOverlay.ARMOR_LEVEL.id())
                || id.equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) {
            event.setCanceled(true);
        }
    }
}
