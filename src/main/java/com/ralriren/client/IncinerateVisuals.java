/*
 * Draws a client-side incinerate beam effect from three kinds of state: beam frames fed in per
 * player, eye positions taken from the posed head model, and scorch patches stamped where beam
 * samples hit block faces. accept() stores or stops frames and stamps patches. capture() records
 * eye sockets while a player model is rendered. render() runs at the AFTER_ENTITIES stage: it
 * expires stale entries, draws patches and then beams into one private buffer, and flushes that
 * buffer. Every entry point calls ensure() first, which wipes all shared collections whenever the
 * client level object changes. hand() replaces the first-person hands with both arms posed and
 * then withdrawn.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.Bonding;
import com.ralriren.common.NecroIncinerate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class IncinerateVisuals{
	/**
	 * Level that the cached state belongs to. ensure() compares it by identity, so leaving or
	 * switching worlds drops all frames, sockets and patches.
	 */
	private static ClientLevel world;
	/**
	 * Insertion order decides eviction in accept(). Re-putting an existing id keeps its original
	 * position, so a frame that is refreshed often can still be the one evicted.
	 */
	private static final Map<UUID, Frame> FRAMES = new LinkedHashMap<>();
	/**
	 * Written by capture() and read by render(). An entry is dropped 3 ticks after its last
	 * capture.
	 */
	private static final Map<UUID, Socket> SOCKETS = new HashMap<>();
	/**
	 * Kept in insertion order: index 0 is discarded once 96 exist. Each patch expires 120 ticks
	 * after its last refresh.
	 */
	private static final List<Patch> PATCHES = new ArrayList<>();
	/**
	 * Buffer source over its own 65536-byte builder, so render() draws and flushes the beam
	 * geometry itself rather than through the event's buffers.
	 */
	private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.m_109898_(new BufferBuilder(65536));

	private IncinerateVisuals(){
	}

	/**
	 * Also nulls the level, so the next ensure() adopts whatever level is current.
	 */
	public static void clear(){
		FRAMES.clear();
		SOCKETS.clear();
		PATCHES.clear();
		world = null;
	}

	/**
	 * When no level is loaded this clears the state and leaves world null, which makes every
	 * caller return early.
	 */
	private static void ensure(){
		ClientLevel w = Minecraft.m_91087_().f_91073_;
		if(w != world){
			clear();
			world = w;
		}
	}

	/**
	 * Active false only marks an existing frame stopped, and render() then fades it out over 6
	 * ticks. Active true replaces the frame with fresh geometry. faces holds one face index per
	 * end point; values of 6 or more mean no face and are never stamped. Updates whose array
	 * lengths do not match are dropped silently.
	 */
	public static void accept(UUID id, boolean active, Vec3 origin, Vec3[] ends, int[] faces, boolean stamp){
		ensure();
		if(world == null || active && (ends.length != NecroIncinerate.FRAME_POINTS || faces.length != ends.length))
			return;
		long now = world.m_46467_();
		Frame old = FRAMES.get(id);
		if(!active){
			if(old != null)
				old.stop = now;
			return;
		}
		// A new id at the 24-frame cap evicts the first key in iteration order, the oldest
		// inserted. An existing id is simply replaced.
		if(FRAMES.size() >= 24 && !FRAMES.containsKey(id))
			FRAMES.remove(FRAMES.keySet().iterator().next());
		Frame frame = new Frame(origin, ends, now);
		FRAMES.put(id, frame);
		if(stamp)
			for(int i = 0; i < ends.length; i += 2){
				if(faces[i] >= 6)
					continue;
				Vec3 normal = Vec3.m_82528_(Direction.values()[faces[i]].m_122436_());
				// Lifts the mark 0.018 off the hit face along that face's normal, so it sits just
				// above the block surface.
				Vec3 point = ends[i].m_82549_(normal.m_82490_(0.018));
				boolean found = false;
				for(Patch patch : PATCHES)
					if(patch.normal.m_82526_(normal) > 0.9 && patch.point.m_82557_(point) < 0.45){
						patch.at = now;
						found = true;
						break;
					}
				if(!found){
					if(PATCHES.size() >= 96)
						PATCHES.remove(0);
					PATCHES.add(new Patch(point, normal, now));
				}
			}
	}

	/**
	 * Must be called with the model already posed for player p. Skipped for distant or inactive
	 * players and for the local player in first person, where no body model is drawn. At the
	 * 24-socket cap, new ids are refused rather than evicting old ones.
	 */
	public static void capture(AbstractClientPlayer p, PoseStack stack, SpawnSuitModel model, float partial){
		ensure();
		if(world == null || p.m_20238_(Minecraft.m_91087_().f_91063_.m_109153_().m_90583_()) > 4096 || !NecroIncinerate.active(p)
		|| Minecraft.m_91087_().m_91288_() == p && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())
			return;
		if(SOCKETS.size() >= 24 && !SOCKETS.containsKey(p.m_20148_()))
			return;
		Vec3[] eyes = new Vec3[2];
		for(int i = 0; i < 2; ++i){
			stack.m_85836_();
			model.f_102808_.m_104299_(stack);
			// Head-local point for each eye: x is -2.04/16 for the left (i == 0) and +2.04/16 for
			// the right, with fixed y and z offsets.
			Vector3f v = stack.m_85850_().m_252922_().transformPosition(new Vector3f((i == 0 ? -2.04F : 2.04F) / 16, -0.25F, -0.264375F));
			stack.m_85849_();
			Minecraft mc = Minecraft.m_91087_();
			// camera-relative position back to world space
			new Quaternionf(mc.f_91063_.m_109153_().m_253121_()).rotateY((float)Math.PI).transform(v);
			eyes[i] = new Vec3(v).m_82549_(mc.f_91063_.m_109153_().m_90583_());
		}
		// Stored only when the left eye lands within the threshold of 4 from the player's
		// interpolated eye position, so a mismatched pose does not leave sockets far from the
		// player.
		if(eyes[0].m_82557_(p.m_20299_(partial)) < 4)
			SOCKETS.put(p.m_20148_(), new Socket(eyes[0], eyes[1], world.m_46467_()));
	}

	/**
	 * Keeps a point on the patch's block face. It finds the block just behind the patch (0.03
	 * against the normal), then clamps the two in-plane coordinates to 0.005..0.995 inside that
	 * block; the coordinate along the normal is left alone. Example: an up-facing patch at (3.2,
	 * 65.018, 7.9) probes y 64.988, so the block is (3, 64, 7). A hexagon corner at x 2.72 clamps
	 * to 3.005, so marks never spill past the block edge.
	 */
	private static Vec3 surface(Patch patch, Vec3 v){
		Vec3 n = patch.normal;
		Vec3 inside = patch.point.m_82546_(n.m_82490_(0.03));
		double x = Math.floor(inside.f_82479_);
		double y = Math.floor(inside.f_82480_);
		double z = Math.floor(inside.f_82481_);
		return new Vec3(
				Math.abs(n.f_82479_) > 0.5 ? v.f_82479_ : Mth.m_14008_(v.f_82479_, x + 0.005, x + 0.995),
				Math.abs(n.f_82480_) > 0.5 ? v.f_82480_ : Mth.m_14008_(v.f_82480_, y + 0.005, y + 0.995),
				Math.abs(n.f_82481_) > 0.5 ? v.f_82481_ : Mth.m_14008_(v.f_82481_, z + 0.005, z + 0.995));
	}

	/**
	 * rgb is 0xRRGGBB unpacked into bytes. alpha is clamped to 0..1 before scaling to 0..255, so
	 * callers may pass products above 1.
	 */
	private static void vertex(PoseStack stack, VertexConsumer out, Vec3 p, int rgb, float alpha){
		out.m_252986_(stack.m_85850_().m_252922_(), (float)p.f_82479_, (float)p.f_82480_, (float)p.f_82481_).m_6122_(rgb >> 16 & 255, rgb >> 8 & 255,
				rgb & 255, (int)(Mth.m_14036_(alpha, 0, 1) * 255)).m_5752_();
	}

	/**
	 * Emits the corners in the order given, matching the QUADS mode of Surface.TYPE. Callers list
	 * corners around the shape.
	 */
	private static void quad(PoseStack stack, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int rgb, float alpha){
		vertex(stack, out, a, rgb, alpha);
		vertex(stack, out, b, rgb, alpha);
		vertex(stack, out, c, rgb, alpha);
		vertex(stack, out, d, rgb, alpha);
	}

	/**
	 * Strip of full width 2 × half, with corners a-half, a+half, b+half, b-half.
	 */
	private static void ribbon(PoseStack stack, VertexConsumer out, Vec3 a, Vec3 b, Vec3 half, int rgb, float alpha){
		quad(stack, out, a.m_82546_(half), a.m_82549_(half), b.m_82549_(half), b.m_82546_(half), rgb, alpha);
	}

	/**
	 * Draws a segmented sheet between two edges that both start 0.7 along the beam axis. The sheet
	 * is cut to the shorter edge's depth by pulling each end back toward its start. A twist along
	 * up is added that is zero at both ends because of the sin(tπ) factor.
	 */
	private static void band(PoseStack stack, VertexConsumer out, Vec3 origin, Vec3 direction, Vec3 up, Vec3 a, Vec3 b, Vec3 endA, Vec3 endB,
			int segments, int rgb, float alpha, float time, int seed, boolean first){
		double alongA = endA.m_82546_(origin).m_82526_(direction);
		double alongB = endB.m_82546_(origin).m_82526_(direction);
		double length = Math.min(alongA, alongB);
		// Nothing is drawn when the shorter edge reaches no further than 0.715, i.e. the beam is
		// blocked right at the start offset.
		if(length <= 0.7 + 0.015)
			return;
		// Example: alongA 3.0 and alongB 2.0 give length 2.0. endA keeps (2.0-0.7)/(3.0-0.7) ≈
		// 0.565 of its span and endB keeps all of it, so both edges stop at depth 2.0.
		endA = a.m_165921_(endA, Mth.m_14008_((length - 0.700) / Math.max(0.001, alongA - 0.700), 0, 1));
		endB = b.m_165921_(endB, Mth.m_14008_((length - 0.700) / Math.max(0.001, alongB - 0.700), 0, 1));
		Vec3 lastA = a;
		Vec3 lastB = b;
		for(int j = 1; j <= segments; ++j){
			float t = j / (float)segments;
			double twist = Math.sin(time * 0.8 + j * 1.8 + seed * 0.6);
			twist *= 0.065 * Math.sin(t * Math.PI);
			Vec3 nextA = a.m_165921_(endA, t).m_82549_(up.m_82490_(twist));
			Vec3 nextB = b.m_165921_(endB, t).m_82549_(up.m_82490_(twist));
			// Depth along the sheet is 0.7 + (length-0.7)·t. The first-person factor is 0 up to
			// depth 1.0 and reaches 1 at depth 4.0; depth 2.5 gives 0.5.
			float near = first ? Mth.m_14036_((float)(0.700 + (length - 0.700) * t - 1.0) / 3, 0, 1) : 1;
			quad(stack, out, lastA, lastB, nextB, nextA, rgb, alpha * near);
			lastA = nextA;
			lastB = nextB;
		}
	}

	/**
	 * side and height scale NecroIncinerate's half-width and half-height taken at that distance,
	 * so the cross-section follows whatever shape those give along the beam.
	 */
	private static Vec3 volumePoint(Vec3 origin, Vec3 direction, Vec3 right, Vec3 up, double distance, double side, double height){
		return origin.m_82549_(direction.m_82490_(distance)).m_82549_(right.m_82490_(side * NecroIncinerate.halfWidth(distance)))
				.m_82549_(up.m_82490_(height * NecroIncinerate.halfHeight(distance)));
	}

	// nearest hit distance over the 9x3 sample grid covering the given side/height window
	private static double depth(Vec3 origin, Vec3 direction, Vec3[] ends, double side, double height, double sideSpread, double heightSpread){
		// Maps side -1..1 onto columns 0..8 via (side+1)·4 and height -1..1 onto rows 0..2 via
		// height+1, with floor and ceil widening the window. Example: side 0.25 with spread 0
		// gives columns 5..5, while side 0.3 gives 5.2, so columns 5..6. The result is capped at
		// RANGE, pulled in by 0.025 and never negative.
		int left = Mth.m_14045_((int)Math.floor((side - sideSpread + 1) * 4), 0, 8);
		int right = Mth.m_14045_((int)Math.ceil((side + sideSpread + 1) * 4), 0, 8);
		int low = Mth.m_14045_((int)Math.floor(height - heightSpread + 1), 0, 2);
		int high = Mth.m_14045_((int)Math.ceil(height + heightSpread + 1), 0, 2);
		double distance = NecroIncinerate.RANGE;
		for(int row = low; row <= high; ++row)
			for(int column = left; column <= right; ++column)
				distance = Math.min(distance, ends[row * NecroIncinerate.FRAME_COLUMNS + column].m_82546_(origin).m_82526_(direction));
		return Math.max(0, distance - 0.025);
	}

	/**
	 * Three ribbons of decreasing width and increasing brightness form glow, body and core. The
	 * width axis is perpendicular to both the segment and the direction toward the camera from its
	 * midpoint, so the strip faces the viewer. If that cross product vanishes, fallback is used
	 * instead.
	 */
	private static void energy(PoseStack stack, VertexConsumer out, Vec3 a, Vec3 b, Vec3 camera, Vec3 fallback, double width, float alpha){
		Vec3 forward = b.m_82546_(a);
		Vec3 half = forward.m_82537_(camera.m_82546_(a.m_165921_(b, 0.5)));
		half = half.m_82556_() < 1.0E-9 ? fallback : half.m_82541_();
		ribbon(stack, out, a, b, half.m_82490_(width), 0x39F226, alpha * 0.20F);
		ribbon(stack, out, a, b, half.m_82490_(width * 0.24), 0xAFFF60, alpha * 0.70F);
		ribbon(stack, out, a, b, half.m_82490_(width * 0.055), 0xF2FFCB, alpha);
	}

	@SubscribeEvent
	public static void hand(RenderHandEvent e){
		LocalPlayer p = Minecraft.m_91087_().f_91074_;
		if(p != null && NecroIncinerate.active(p) && !ClientAbilities.hidden(p)){
			e.setCanceled(true);
			if(e.getHand() != InteractionHand.MAIN_HAND || ClientRegistration.renderer == null)
				return;
			float age = p.m_9236_().m_46467_() - Bonding.data(p).m_128454_("IncinerateAt") + e.getPartialTick();
			float withdraw = ClientCombatState.ease((age - 17) / 7);
			if(withdraw >= 1)
				return;
			// side -1 is the left arm and +1 the right; it mirrors the sideways offset, roll and
			// pivot.
			for(int side = -1; side <= 1; side += 2){
				PoseStack pose = e.getPoseStack();
				pose.m_85836_();
				pose.m_85837_(side * (0.53 + withdraw * 0.35), -0.48 - withdraw * 0.75, -0.75 + withdraw * 0.5);
				pose.m_85841_(0.8F, -0.8F, -0.8F);
				pose.m_252781_(Axis.f_252529_.m_252977_(70 - 80 * withdraw));
				pose.m_252781_(Axis.f_252403_.m_252977_(-side * 16));
				pose.m_252880_(side * 5 / 16F, -0.125F, 0);
				ClientRegistration.renderer.renderArm(p, side > 0 ? HumanoidArm.RIGHT : HumanoidArm.LEFT, e.getPartialTick(), pose, e.getMultiBufferSource(),
						e.getPackedLight());
				pose.m_85849_();
			}
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent e){
		// Order inside is required: expiry first, then patches, then beams, then a single flush
		// and the pose pop.
		if(e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
			return;
		ensure();
		Minecraft mc = Minecraft.m_91087_();
		if(world == null || mc.f_91074_ == null)
			return;
		long now = world.m_46467_();
		float partial = e.getPartialTick();
		float time = now + partial;
		Vec3 camera = e.getCamera().m_90583_();
		// A frame drops 24 ticks after its last update, 6 ticks after a stop, or when its player
		// is no longer in the level. Because accept() resets at on every update, a beam must be
		// resent at least every 24 ticks to stay visible.
		FRAMES.entrySet().removeIf(v -> now - v.getValue().at > 24 || v.getValue().stop >= 0 && now - v.getValue().stop >= 6 || world.m_46003_(v.getKey()) == null);
		SOCKETS.entrySet().removeIf(v -> now - v.getValue().tick > 3);
		PATCHES.removeIf(v -> now - v.at >= 120);
		PoseStack pose = e.getPoseStack();
		pose.m_85836_();
		// Geometry is built in world coordinates; translating by minus the camera makes it
		// camera-relative.
		pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
		VertexConsumer out = BUFFERS.m_6299_(Surface.TYPE);
		for(Patch patch : PATCHES){
			if(patch.point.m_82557_(camera) > 4096)
				continue;
			float age = time - patch.at;
			// Ash opacity of 0.6 starts fading at age 80 over 40 ticks, which lines up with the
			// 120-tick expiry above.
			float ash = (1 - ClientCombatState.ease((age - 80) / 40)) * 0.6F;
			Vec3 n = patch.normal;
			// Tangent axes for the patch plane: world X for floors and ceilings, otherwise a
			// horizontal vector perpendicular to the normal. b completes the basis.
			Vec3 a = Math.abs(n.f_82480_) > 0.5 ? new Vec3(1, 0, 0) : new Vec3(-n.f_82481_, 0, n.f_82479_).m_82541_();
			Vec3 b = n.m_82537_(a).m_82541_();
			double radius = 0.48;
			// Hexagon of radius 0.48 drawn as six degenerate quads (center, corner, corner,
			// center). Each corner is kept on the face by surface().
			for(int i = 0; i < 6; ++i){
				double angle = i * Math.PI / 3;
				double angle2 = (i + 1) * Math.PI / 3;
				Vec3 c = patch.point.m_82549_(a.m_82490_(Math.cos(angle) * radius)).m_82549_(b.m_82490_(Math.sin(angle) * radius));
				Vec3 d = patch.point.m_82549_(a.m_82490_(Math.cos(angle2) * radius)).m_82549_(b.m_82490_(Math.sin(angle2) * radius));
				quad(pose, out, patch.point, surface(patch, c), surface(patch, d), patch.point, 0x101B13, ash);
			}
			// Flames show only for the first 80 ticks and fade between ages 60 and 80. Two flames
			// are drawn instead of four beyond the 576 threshold.
			if(age < 80){
				float fade = 1 - ClientCombatState.ease((age - 60) / 20);
				for(int i = 0, count = patch.point.m_82557_(camera) > 576 ? 2 : 4; i < count; ++i){
					// The seed comes from the patch position, so flames differ between patches but
					// stay stable from frame to frame.
					double seed = i * 2.4 + patch.point.f_82479_ * 0.7 + patch.point.f_82481_;
					Vec3 root = surface(patch, patch.point.m_82549_(a.m_82490_(Math.sin(seed) * 0.28)).m_82549_(b.m_82490_(Math.cos(seed) * 0.28)));
					Vec3 last = root;
					// On ceilings (normal pointing down) flames hang along the normal. Elsewhere
					// they rise mostly upward, tilted 0.4 toward the normal.
					Vec3 lift = n.f_82480_ < -0.5 ? n : new Vec3(n.f_82479_ * 0.4, 1, n.f_82481_ * 0.4).m_82541_();
					for(int j = 1; j <= 4; ++j){
						float t = j / 4F;
						Vec3 next = root.m_82549_(lift.m_82490_(t * (0.55 + 0.17 * Math.sin(time * 0.3 + seed))))
								.m_82549_(a.m_82490_(Math.sin(time * 0.32 + j + seed) * 0.10 * t));
						ribbon(pose, out, last, next, a.m_82490_(0.100 * (1 - t) + 0.008), 0x48FF20, fade * 0.45F);
						ribbon(pose, out, last, next, a.m_82490_(0.030 * (1 - t) + 0.002), 0xCFFF8C, fade * 0.70F);
						last = next;
					}
				}
			}
		}
		for(Map.Entry<UUID, Frame> entry : FRAMES.entrySet()){
			Player p = world.m_46003_(entry.getKey());
			Frame frame = entry.getValue();
			if(p == null || frame.origin.m_82557_(camera) > 4096 || !Bonding.visible(p))
				continue;
			// True when this player is the camera entity in first person. The volume bands and eye
			// ribbons are then skipped, and the strands are thinned and faded near the view.
			boolean first = mc.m_91288_() == p && mc.f_91066_.m_92176_().m_90612_();
			float fade = frame.stop < 0 ? 1 : 1 - ClientCombatState.ease((time - frame.stop) / 6);
			if(fade <= 0)
				continue;
			Vec3 direction = frame.direction;
			Vec3 right = frame.right;
			Vec3 up = frame.up;
			Vec3 origin = frame.origin;
			Vec3 liveEye = p.m_20299_(partial);
			Vec3 left = liveEye.m_82546_(right.m_82490_(0.13));
			Vec3 rightEye = liveEye.m_82549_(right.m_82490_(0.13));
			Socket socket = SOCKETS.get(p.m_20148_());
			// Outside first person, captured model sockets replace the default eyes placed 0.13 to
			// either side of the eye position.
			if(!first && socket != null){
				left = socket.left;
				rightEye = socket.right;
				liveEye = left.m_165921_(rightEye, 0.5);
			}
			// Eye ribbons attach only when the frame origin matches the current eye (within 0.01)
			// and the look direction still matches the beam (dot above 0.995), so they do not hang
			// from a stale origin while the player moves.
			boolean eyeAttached = liveEye.m_82557_(origin) <= 0.01 && p.m_20252_(partial).m_82541_().m_82526_(direction) > 0.995;
			Vec3[] ends = frame.ends;
			double nearest = Double.MAX_VALUE;
			for(Vec3 end : ends)
				nearest = Math.min(nearest, end.m_82546_(origin).m_82526_(direction));
			// Beams blocked closer than 0.4 along the axis are not drawn.
			if(nearest < 0.4)
				continue;
			// The eye ribbons meet 0.7 along the axis, or at 65% of the nearest hit if closer;
			// nearest 0.8 gives 0.52.
			Vec3 merge = origin.m_82549_(direction.m_82490_(Math.min(0.700, nearest * 0.65)));
			if(!first && eyeAttached)
				for(Vec3 eye : new Vec3[]{left, rightEye}){
					ribbon(pose, out, eye, merge, up.m_82490_(0.060), 0x43FF22, fade * 0.50F);
					ribbon(pose, out, eye, merge, up.m_82490_(0.018), 0xEAFFB1, fade);
				}
			boolean distant = origin.m_82557_(camera) > 576;
			if(!first)
				for(int layer = 0; layer < (distant ? 3 : 5); ++layer){
					// The distant layer heights are -0.5, 0 and 0.5. The near ones are -0.52,
					// -0.22, 0.08, 0.38 and 0.68.
					double height = distant ? (layer - 1) * 0.50 : (layer - 2) * 0.30 + 0.08;
					for(int lane = 0; lane < 8; ++lane){
						double sideA = (lane - 4) / 4.00;
						double sideB = (lane - 3) / 4.00;
						double endA = depth(frame.origin, direction, ends, sideA, height, 0, 0.07);
						double endB = depth(frame.origin, direction, ends, sideB, height, 0, 0.07);
						Vec3 startA = volumePoint(origin, direction, right, up, 0.700, sideA, height);
						Vec3 startB = volumePoint(origin, direction, right, up, 0.700, sideB, height);
						Vec3 finishA = volumePoint(origin, direction, right, up, endA, sideA, height);
						Vec3 finishB = volumePoint(origin, direction, right, up, endB, sideB, height);
						float edge = (float)Math.sin((lane + 0.5) * Math.PI / 8);
						float pulse = 0.8F + 0.2F * (float)Math.sin(time * 0.3 + layer + lane * 0.4);
						band(pose, out, origin, direction, up, startA, startB, finishA, finishB, distant ? 4 : 6, 0x3DDD25,
								fade * 0.026F * edge * pulse, time, layer * 8 + lane, false);
					}
				}
			int strands = distant ? 7 : 13;
			int steps = distant ? 10 : 16;
			for(int strand = 0; strand < strands; ++strand){
				boolean core = strand == 0;
				// golden-angle spiral spreads the strands over the beam cross-section
				double angle = strand * 2.3999632297;
				// Strand 0 is the core at the center. Other radii grow as a square root; with 13
				// strands, strand 12 gets sqrt(11.5/12) ≈ 0.979 before the 0.78 side and 0.68
				// height scaling.
				double radius = core ? 0 : Math.sqrt((strand - 0.5) / (strands - 1.0));
				double side = 0.78 * radius * Math.cos(angle);
				double height = 0.68 * radius * Math.sin(angle);
				double sideWave = core ? 0.045 : 0.105;
				double heightWave = core ? 0.090 : 0.170;
				// The depth window is widened by the wave amplitude plus 0.026, so a curling
				// strand stops at the nearest hit anywhere it can wander.
				double length = depth(frame.origin, direction, ends, side, height, sideWave + 0.026, heightWave + 0.026);
				if(length <= 0.700 + 0.025)
					continue;
				Vec3 last = volumePoint(origin, direction, right, up, 0.700, side, height);
				for(int j = 1; j <= steps; ++j){
					float t = j / (float)steps;
					double distance = 0.700 + (length - 0.700) * t;
					double curlSide = side + sideWave * Math.sin(distance * 1.20 - time * 0.27 + angle) + 0.020 * Math.sin(distance * 4.20 - time * 0.74 + angle);
					double curlHeight = height + heightWave * Math.cos(distance * 1.15 - time * 0.29 + angle) + 0.020 * Math.sin(distance * 3.6 + time * 0.63 + angle);
					Vec3 next = volumePoint(origin, direction, right, up, distance, curlSide, curlHeight);
					// In first person the strand is invisible up to distance 1.5, reaches full at
					// 6.5, and is then scaled to 0.18.
					float near = first ? Mth.m_14036_((float)(distance - 1.5) / 5F, 0, 1) * 0.18F : 1;
					float power = fade * near * (core ? 0.96F : 0.68F) * (0.82F + 0.18F * (float)Math.sin(time * 0.37 + j * 0.72 + angle));
					double width = (core ? 0.25 : 0.140) * (first ? 0.55 : 1) * (0.8 + 0.2 * Math.sin(time * 0.30 + j + angle));
					energy(pose, out, last, next, camera, up, width, power);
					last = next;
				}
			}
		}
		// The flush must follow all drawing into out, and the pop matches the push at the start of
		// the pass.
		BUFFERS.m_109912_(Surface.TYPE);
		pose.m_85849_();
	}

	/**
	 * Snapshot of one beam update. The constructor derives an orthonormal axis frame (direction,
	 * right, up) from the sampled end points.
	 */
	private static final class Frame{
		final Vec3 origin;
		final Vec3 direction;
		final Vec3 right;
		final Vec3 up;
		final Vec3[] ends;
		final long at;
		/**
		 * -1 means still active. accept() sets the tick of deactivation, which drives the fade and
		 * expiry in render().
		 */
		long stop = -1;

		Frame(Vec3 o, Vec3[] e, long t){
			origin = o;
			ends = e;
			at = t;
			// center sample gives the beam axis, its horizontal neighbours the sideways axis
			Vec3 forward = e[13].m_82546_(o);
			direction = forward.m_82556_() < 1.0E-9 ? new Vec3(0, 0, 1) : forward.m_82541_();
			Vec3 sideways = e[14]
					.m_82546_(e[12]);
			// Removes the component along direction, so right is perpendicular to the axis. If
			// nothing is left, a horizontal perpendicular is used, or world X for near-vertical
			// beams.
			sideways = sideways.m_82546_(direction.m_82490_(sideways.m_82526_(direction)));
			if(sideways.m_82556_() < 1.0E-9)
				sideways = Math.abs(direction.f_82480_) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(direction.f_82481_, 0, -direction.f_82479_);
			right = sideways.m_82541_();
			up = direction.m_82537_(right).m_82541_();
		}
	}

	/**
	 * Captured world positions of both eyes and the tick they were taken, used for expiry.
	 */
	private record Socket(Vec3 left, Vec3 right, long tick){
	}

	/**
	 * at is mutable because accept() refreshes it when a new stamp merges into this patch.
	 */
	private static final class Patch{
		final Vec3 point;
		final Vec3 normal;
		long at;

		Patch(Vec3 p, Vec3 n, long t){
			point = p;
			normal = n;
			at = t;
		}
	}

	/**
	 * Subclass that builds TYPE from RenderType's factory and inherited state fields:
	 * position-colour quads with a 65536 buffer size.
	 */
	private static final class Surface extends RenderType{
		static final RenderType TYPE = m_173215_("spawn_incinerate", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 65536, false, true,
				CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_)).m_110685_(Surface.f_110139_)
						.m_110661_(Surface.f_110110_).m_110687_(Surface.f_110115_).m_110691_(false));

		private Surface(){
			super("unused", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 65536, false, true, () -> {
			}, () -> {
			});
		}
	}
}
