/*
 * Draws two chains that sweep out from the hands during a slashing flurry, in 1/16-block model
 * units relative to the player's pose. weight decides from the player's flurry tags and competing
 * abilities whether, and how strongly, the effect shows. render calls path to fill a 41-point
 * cubic Bezier per chain and draws translucent blur quads between time-shifted copies of that
 * path. It then lays link meshes along the path's arc length and puts a skull at the tip. The
 * PATH, LENGTH and vector scratch fields are static and rewritten on every call, so calls must not
 * overlap.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.ChainParry;
import com.ralriren.common.ChainPull;
import com.ralriren.common.Fury;
import com.ralriren.common.Pierce;
import com.ralriren.common.SlashingFlurry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

// Two sweeping chains with motion blur and skull tips for the slashing flurry, built in model space.
public final class FlurryVisuals {

    /**
     * Segments per path; each path holds SAMPLES + 1 points.
     */
    private static final int SAMPLES = 40;
    /**
     * Row 0 is the current path, and rows 1 and 2 are the same path 0.4 and 0.8 ticks earlier,
     * used for the blur trail.
     */
    private static final float[][][] PATH = new float[3][SAMPLES + 1][3];
    /**
     * Cumulative arc length of row 0: LENGTH[i] is the distance along the path from point 0 to
     * point i.
     */
    private static final float[] LENGTH = new float[SAMPLES + 1];
    private static final Vector3f UP = new Vector3f(0,1,0), DIRECTION = new Vector3f();
    private static final Quaternionf ROTATION = new Quaternionf();
    private static final Vector3f FORWARD = new Vector3f(0,0,-1);
    /**
     * Built once at class load and reused for every link.
     */
    private static final SuitMesh LINK = link();

    private FlurryVisuals(){}

    private static SuitMesh link(){
        SuitMesh.Builder b = new SuitMesh.Builder();
        int metal = 0xbac4bb;
        b.link(0,0,0,0,1,0,0,0.40f,0.68f,0.12f,metal);
        return b.build();
    }

    public static float age(Player player,float partial){
        return player.m_9236_().m_46467_() - Bonding.data(player).m_128454_("FlurryAt") + partial;
    }

    /**
     * Returns 0 unless the flurry is active and its start tag exists, and also while fury, pierce,
     * chain pull or chain parry is running, so those abilities take precedence.
     */
    public static float weight(Player player,float partial){
        if (!SlashingFlurry.active(player) || !Bonding.data(player).m_128441_("FlurryAt")
                || Fury.active(player) || Pierce.active(player) || ChainPull.active(player)
                || ChainParry.guarding(player)) return 0f;
        float age = age(player,partial);
        // Nothing is drawn outside the 7 ticks after the start time.
        if (age < 0f || age >= 7f) return 0f;
        // The ease input runs from 0 at tick 3 to 1 at tick 7, so the fade-out is shaped by
        // ClientCombatState.ease over that span.
        return 1f - ClientCombatState.ease((age - 3f) / 4f);
    }

    public static boolean render(PoseStack pose,MultiBufferSource buffers,int light,AbstractClientPlayer player,
            float partial,boolean first){
        float weight = weight(player,partial);
        // Returning false tells the caller nothing was drawn this frame.
        if (weight <= 0f) return false;
        float age = age(player,partial);
        // Reach is floored at 0.8, so a missing or zero tag still gives a visible chain.
        float reach = Math.max(0.8f,Bonding.data(player).m_128457_("FlurryReach"));
        // Only the low two bits are used, picking one of four sweep variants.
        int variant = Bonding.data(player).m_128451_("FlurrySequence") & 3;
        // Viewers more than 24 blocks away get a single path sample, no blur and fewer, longer links.
        boolean far = !first && Minecraft.m_91087_().m_91288_() != null
                && player.m_20280_(Minecraft.m_91087_().m_91288_()) > 24f * 24f;
        // Head yaw relative to body yaw, in radians; the first-person view passes zero for both
        // angles instead.
        float yaw = (Mth.m_14189_(partial,player.f_19859_,player.m_146908_())
                - Mth.m_14189_(partial,player.f_20884_,player.f_20883_)) * 0.017453292f;
        float pitch = Mth.m_14179_(partial,player.f_19860_,player.m_146909_()) * 0.017453292f;
        int chainLight = ChainGlow.light(player,light);
        float chainRed = ChainGlow.red(player), chainGreen = ChainGlow.green(player),
                chainBlue = ChainGlow.blue(player);
        for (int chain = 0; chain < 2; chain++){
            // Far viewers fill only row 0; others fill all three rows, each 0.4 ticks further
            // back.
            for (int sample = 0; sample < (far ? 1 : 3); sample++) path(PATH[sample],chain,age - sample * 0.4f,
                    weight,reach,first,first ? 0f : yaw,first ? 0f : pitch,variant);
            VertexConsumer blur = buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
            // Blur quads join row k to row k+1 from point 3 onward, skipping the part nearest the
            // hand; alpha grows toward the tip, and the older edge gets 15% of the newer. At i =
            // 20 with weight 1, row 0 gives 0.15 and 0.0225.
            if (!far && age > 0f) for (int sample = 0; sample < 2; sample++) for (int i = 3; i < SAMPLES; i++){
                float alpha = (sample == 0 ? 0.30f : 0.085f) * weight * 1f * i / SAMPLES;
                vertex(pose,blur,PATH[sample][i],alpha);
                vertex(pose,blur,PATH[sample][i + 1],alpha);
                vertex(pose,blur,PATH[sample + 1][i + 1],alpha * 0.15f);
                vertex(pose,blur,PATH[sample + 1][i],alpha * 0.15f);
            }

            VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
            // Summing segment lengths of the current path lets links be spaced evenly by distance
            // rather than by sample index.
            LENGTH[0] = 0;
            for (int i=1; i<=SAMPLES; i++){
                float[] a=PATH[0][i-1], b=PATH[0][i]; float x=b[0]-a[0],y=b[1]-a[1],z=b[2]-a[2]; LENGTH[i]=LENGTH[i-1]+Mth.m_14116_(x*x+y*y+z*z);
            }
            // One link per 1.24 units (2.2 when far), between 1 and 112 links (30 when far); a
            // 62-unit chain gets 50 links.
            int links = Math.min(far ? 30 : 112,Math.max(1,(int)(LENGTH[SAMPLES] / (far ? 2.20f : 1.24f))));
            for (int i=0,sample=1;i<links;i++){
                // Links sit at (i + 0.4)/links of the length; since distance only grows, the
                // segment index keeps moving forward and is never reset.
                float distance = LENGTH[SAMPLES] * (i + 0.4f) / links;
                while (sample < SAMPLES && LENGTH[sample] < distance) sample++;
                // Fraction of the way through the segment; the 0.001 floor avoids dividing by zero
                // on a zero-length segment.
                float f = (distance - LENGTH[sample-1]) / Math.max(0.001f,LENGTH[sample] - LENGTH[sample-1]);
                float[] a = PATH[0][sample-1], b = PATH[0][sample]; DIRECTION.set(b[0]-a[0],b[1]-a[1],b[2]-a[2]).normalize();
                // Aligns the link's Y axis with the segment and turns every other link a quarter
                // turn so neighbours interlock.
                ROTATION.rotationTo(UP,DIRECTION).rotateY((i&1)==0 ? 0f : (float)(Math.PI/2)); pose.m_85836_();
                // Dividing by 16 converts model units to blocks.
                pose.m_252880_(Mth.m_14179_(f,a[0],b[0])/16f,Mth.m_14179_(f,a[1],b[1])/16f,Mth.m_14179_(f,a[2],b[2])/16f);
                pose.m_252781_(ROTATION);
                // Stretches links along Y when the spacing exceeds 1.24 units, as happens when the
                // link cap limits the count; links are never shrunk.
                pose.m_85841_(1f,Math.max(1f,(LENGTH[SAMPLES] / links) / 1.24f),1f);
                LINK.render(pose,out,chainLight,OverlayTexture.f_118083_,chainRed,chainGreen,chainBlue,1f);
                pose.m_85849_();
            }
            // The skull sits at the tip, its -Z forward turned along the last segment and scaled
            // to 0.7.
            float[] end = PATH[0][SAMPLES], before = PATH[0][SAMPLES - 1];
            DIRECTION.set(end[0]-before[0],end[1]-before[1],end[2]-before[2]).normalize();
            pose.m_85836_(); pose.m_252880_(end[0]/16f,end[1]/16f,end[2]/16f);
            pose.m_252781_(ROTATION.rotationTo(FORWARD,DIRECTION));
            pose.m_85841_(0.70f,0.70f,0.70f);
            CosmeticVisuals.chainSkull(player).render(pose,CosmeticVisuals.chainSkullBuffer(player,buffers),chainLight,OverlayTexture.f_118083_,
                    chainRed,chainGreen,chainBlue,1f);
            pose.m_85849_();
        }
        return true;
    }

    /**
     * Fills one row with SAMPLES + 1 points of the chain at the given age.
     */
    private static void path(float[][] path,int chain,float age,float weight,float reach,boolean first,
            float yaw,float pitch,int variant){
        // Chain 0 starts at the left hand, chain 1 at the right; first person uses a wider, higher
        // and further-forward start.
        int side = chain == 0 ? -1 : 1;
        float x0 = side * (first ? 7f : 3.45f), y0 = first ? 17f : 10.65f, z0 = first ? -12f : -3.35f;
        // Chain 1 lags chain 0 by 0.18 ticks, and the sweep completes over 3 ticks.
        float t = Mth.m_14036_((age - chain * 0.18f) / 3f,0f,1f);
        // Even variants sweep one way and odd ones the other; variants 0 and 1 tilt the sweep
        // plane by 0.18 rad, and 2 and 3 by 0.85 rad.
        float sweep = (variant % 2 == 0 ? 1 : -1) * (2f * ClientCombatState.ease(t) - 1f);
        float orientation = variant < 2 ? 0.18f : 0.85f;
        // Forward reach peaks mid-sweep: with reach 1 it is 11.52 units at t = 0 and t = 1, and 16
        // at t = 0.5.
        float side2 = sweep * reach * 12f, forward = reach * 16f * (0.72f + 0.28f * Mth.m_14031_(t * (float)Math.PI));
        float ex = side2 * Mth.m_14089_(orientation), ey = 2f + side2 * Mth.m_14031_(orientation), ez = -forward;
        // Control points of the cubic Bezier from the hand root to the chain tip.
        float c1x = side * 15f, c1y = y0 + 8f, c1z = -18f, c2x = ex * 0.75f + side * 9f, c2y = ey + side * 5f,
            c2z = -forward * 0.68f;
        for (int i = 0; i <= SAMPLES; i++){
            float u = i / (float)SAMPLES, b = 1f - u;
            float x = b*b*b*x0 + 3*b*b*u*c1x + 3*b*u*u*c2x + u*u*u*ex,
                  y = b*b*b*y0 + 3*b*b*u*c1y + 3*b*u*u*c2y + u*u*u*ey,
                  z = b*b*b*z0 + 3*b*b*u*c1z + 3*b*u*u*c2z + u*u*u*ez;
            // shape blends each point from its unrotated position near the hand toward the
            // head-rotated one, using ease of twice the curve parameter.
            float shape = ClientCombatState.ease(u * 2f);
            // Rotates by pitch about a pivot 2 units up, then by yaw about the vertical axis.
            float yy = y - 2f, rz = yy * Mth.m_14031_(pitch) + z * Mth.m_14089_(pitch);
            float ry = yy * Mth.m_14089_(pitch) - z * Mth.m_14031_(pitch) + 2f;
            float rx = x * Mth.m_14089_(yaw) - rz * Mth.m_14031_(yaw); rz = x * Mth.m_14031_(yaw) + rz * Mth.m_14089_(yaw);
            path[i][0] = Mth.m_14179_(shape,x,rx);
            path[i][1] = Mth.m_14179_(shape,y,ry);
            path[i][2] = Mth.m_14179_(shape,z,rz);
            // While weight is below 1, the whole path is pulled toward the start point, so a
            // fading chain retracts into the hand.
            if (weight < 1f){
                path[i][0] = Mth.m_14179_(weight,x0,path[i][0]);
                path[i][1] = Mth.m_14179_(weight,y0,path[i][1]);
                path[i][2] = Mth.m_14179_(weight,z0,path[i][2]);
            }
        }
    }

    /**
     * Full-bright vertices at a fixed texel with an upward normal, tinted pale green; positions
     * are scaled from model units to blocks.
     */
    private static void vertex(PoseStack pose,VertexConsumer out,float[] point,float alpha){
        out.m_252986_(pose.m_85850_().m_252922_(),point[0]/16f,point[1]/16f,point[2]/16f)
            .m_85950_(0.72f,0.88f,0.78f,alpha).m_7421_(0.99609375f,0.99609375f).m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(),0f,1f,0f).m_5752_();
    }
}
