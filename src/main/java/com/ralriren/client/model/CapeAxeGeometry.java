/*
 * Builds the cape axe's haft, blade and vein meshes once, and draws the axe either through the
 * cosmetic system or as the classic mesh. classic scales the haft by visibility and unfolds the
 * blades around their hub while coiling ribbons cover the draw. world picks where the consumed axe
 * appears: on the back, hidden, or in the main hand. In the hand it is faded during a katana draw,
 * its pose is captured for the photon effect, and then the charge glow and katana hand chains
 * follow.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.AxePhotonVfx;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CloakKatana;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/** Cape axe mesh: banded haft, head, twin blades and glowing veins. */
public final class CapeAxeGeometry {
    /**
     * The three meshes are filled once in the static block; classic may swap them for painted
     * copies.
     */
    private static final SuitMesh HANDLE, BLADE, VEINS;

    static {
        SuitMesh.Builder h=new SuitMesh.Builder(), b=new SuitMesh.Builder(), v=new SuitMesh.Builder();
        h.bevelBox(0,-6f,0,1.35f,33.0f,1.35f,.25f,0x451820);
        // Twelve bands every 2.1 units from y=9 down to -14.1; every third band is grey.
        for(int i=0;i<12;i++) h.bevelBox(0,9f-i*2.1f,0,1.62f,.50f,1.62f,.15f,i%3==0?0x687170:0x8A2933);
        h.cone(0,10.5f,0,0,13.1f,0,1.45f,6,0xB3BFB2);
        h.bevelBox(0,-17.4f,0,3.7f,3.8f,2.3f,.55f,0x303B3E);
        h.cone(0,-22f,0,0,-30f,0,1.2f,5,0x9EAFA6);

        // Seven-point outline of each blade's outer and inner edge. The end points match, so the
        // faces close at y=-30 and y=-10.
        float[][] outer={{4,-30},{7.6f,-27.8f},{10.7f,-24.5f},{12,-20},{11.4f,-16.3f},{8.5f,-12.4f},{4.8f,-10}};
        float[][] inner={{4,-30},{5.9f,-26.9f},{8.3f,-23.9f},{9.3f,-20},{8.5f,-17},{6.8f,-14.6f},{4.8f,-10}};
        // Each blade is mirrored by side, and each of the six segments is built once per face
        // (z=−1 and z=1).
        for(int side:new int[]{-1,1})for(int i=0;i<outer.length-1;i++) for(int z:new int[]{-1,1}) {
            // The quad slopes from the inner edge, pushed out to ±.72, to the sharp outer edge at
            // z=0; the front face is lighter.
            b.quad(v(side*inner[i][0],inner[i][1],z*.72f),v(side*outer[i][0],outer[i][1],0),
                   v(side*outer[i+1][0],outer[i+1][1],0),v(side*inner[i+1][0],inner[i+1][1],z*.72f),z<0?0xCFD6C6:0x9BA9A4);
            // Each face is fanned from a hub at (0,-19,±.95) to the inner edge, with alternating
            // dark shades.
            b.triangle(v(0,-19f,z*.95f),v(side*inner[i][0],inner[i][1],z*.72f),v(side*inner[i+1][0],inner[i+1][1],z*.72f),i%2==0?0x17292B:0x253338);
        }
        // The vein plates sit at ±1.02, just outside the blade hub at ±.95, so they show on both
        // faces.
        for(int side:new int[]{-1,1}) for(int z:new int[]{-1,1}) v.plate(new float[][]
            {{side*.6f,-19,z*1.02f},{side*5,-21.7f,z*1.02f},{side*3.5f,-20,z*1.02f},{side*7.5f,-18,z*1.02f},{side*3.3f,-18.8f,z*1.02f}},0x489864);
        HANDLE=h.build(); BLADE=b.build(); VEINS=v.build();
    }
    private static Vector3f v(float x,float y,float z){return new Vector3f(x,y,z);}
    public static void weapon(PoseStack p, MultiBufferSource buffers, int light, float visibility, float age) {
        CosmeticVisuals.weapon(Minecraft.m_91087_().f_91074_, p, buffers, light, visibility, age);
    }
    /**
     * The painted meshes and texture are used only when base is the suit texture; any other base
     * draws the plain meshes with that texture.
     */
    public static void classic(PoseStack p, MultiBufferSource buffers, int light,
                               float visibility, float age, ResourceLocation base) {
        if(visibility<=0)return;
        ClassicAxePaint.Parts paint = base.equals(SpawnSuitRenderer.TEXTURE)
                ? ClassicAxePaint.get(HANDLE,BLADE,VEINS,SuitGeometry.CHAIN_SKULL) : null;
        ResourceLocation texture = paint != null ? ClassicAxePaint.TEXTURE : base;
        VertexConsumer out=buffers.m_6299_(RenderType.m_110458_(texture));
        // The haft grows fast: the ease input reaches 1 at a visibility of about .42.
        p.m_85836_(); float grow=ArsenalVisuals.ease(visibility*2.4f); p.m_85841_(grow,grow,grow);
        (paint == null ? HANDLE : paint.handle()).render(p,out,
                light,OverlayTexture.f_118083_,1,1,1,1);
        // The blades start to open only past a visibility of .12. They scale about y=-1.1875
        // blocks, which is the -19-pixel hub, so they unfold from the centre.
        p.m_85836_(); p.m_252880_(0,-1.1875f,0); float rise=.05f+.95f*ArsenalVisuals.ease((visibility-.12f)/.88f);
        // Width follows rise, height starts at .65, and the blades untwist from 1.8 rad to 0 as
        // visibility reaches 1.
        p.m_85841_(rise,.65f+.35f*rise,1); p.m_252781_(Axis.f_252436_.m_252961_((1f-visibility)*1.8f)); p.m_252880_(0,1.1875f,0);
        (paint == null ? BLADE : paint.blade()).render(p,out,light,OverlayTexture.f_118083_,1,1,1,1);
        // The vein brightness pulses between .5 and .7 with age. The veins use their own render
        // type, a fixed light value and .4 alpha.
        float magic=.6f+.10f*(float)Math.sin(age*.09f); (paint == null ? VEINS : paint.veins()).render(p,
                buffers.m_6299_(RenderType.m_234338_(texture)),
                15728880,OverlayTexture.f_118083_,magic,1,magic,.4f);
        p.m_85849_();
        // The chain skull uses the same paint and is fixed to the haft.
        p.m_85836_(); p.m_252880_(0,-1.1f,-.075f); p.m_85841_(.64f,.64f,.64f);
        (paint == null ? SuitGeometry.CHAIN_SKULL : paint.skull()).render(p,
                buffers.m_6299_(RenderType.m_110458_(texture)),light,OverlayTexture.f_118083_,1,1,1,1);
        p.m_85849_();
        // The ribbons are drawn while the outer grow scale is still applied, and that pose is
        // closed only after them.
        if(visibility<.995f) ribbons(p,buffers,light,visibility,age); p.m_85849_();
    }
    /**
     * Three ribbons of 18 quads each. At visibility 0 the coil radius is 6.5 and the half-width
     * 1.6; both shrink toward 1 and .10 as the axe appears.
     */
    static void ribbons(PoseStack p, MultiBufferSource b, int light, float visibility, float age) {
        VertexConsumer out=b.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        float coil=1+(1-visibility)*5.5f, width=.10f+1.5f*(1-visibility);
        for(int c=0;c<3;c++) for(int i=0;i<18;i++){
            float t0=i/18f,t1=(i+1)/18f; point(p,out,t0,-1,c,coil,width,age,light); point(p,out,t1,-1,c,coil,width,age,light);
            point(p,out,t1,1,c,coil,width,age,light); point(p,out,t0,1,c,coil,width,age,light);}
    }
    private static void point(PoseStack p, VertexConsumer out, float t, int edge, int ribbon, float coil, float width, float age, int light) {
        // The ribbons are 2.094 rad apart and scroll with age. The radius is full at mid-length
        // and a quarter of the coil at the ends.
        float angle=t*9+ribbon*2.094f-age*.28f,radius=coil*(.25f+.75f*(float)Math.sin(t*Math.PI));
        // The ribbon runs from y=7 down to -25 pixels. Its edge offset is zero at both ends, so
        // each ribbon tapers to a point.
        float x=(float)Math.cos(angle)*radius,y=7-t*32,z=(float)Math.sin(angle)*radius,sx=width*(float)Math.sin(t*Math.PI)*edge;
        // The color is a dark red that brightens slightly per ribbon. The normal points outward
        // along the coil angle with a slight upward tilt.
        out.m_252986_(p.m_85850_().m_252922_(),(x+sx)/16,y/16,z/16).m_85950_(.43f+ribbon*.055f,.022f,.056f,1)
            .m_7421_(255/256f,255/256f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(p.m_85850_().m_252943_(),(float)Math.cos(angle),.2f,(float)Math.sin(angle)).m_5752_();
    }
    /** Draws the consumed axe in the main hand, or on the back when it is not held. */
    public static void world(PoseStack p, MultiBufferSource buffers, int light,
        AbstractClientPlayer player, SpawnSuitModel model, float partial) {
        // Nothing is drawn until the axe has been consumed.
        if(!CapeAxe.consumed(player))return;
        if(!CapeAxe.isAxe(player.m_21205_())){
            // Held in the off hand: nothing is drawn here.
            if(CapeAxe.isAxe(player.m_21206_()))return;
            // A katana model selected for the axe slot is not drawn on the back.
            if(CloakKatana.isModel(CosmeticVisuals.selected(player,"axe").model()))return;
            p.m_85836_(); model.f_102810_.m_104299_(p);
            // Back placement: offset from the body, tilted 30 degrees, scaled to .7 and scaled by
            // the same blade visibility.
            p.m_85837_(-.10,.61,.27); p.m_252781_(Axis.f_252403_.m_252977_(-30)); p.m_85841_(.7f,.7f,.7f);
            WeaponFacing.apply(p); CosmeticVisuals.weapon(player,p,buffers,light,ArsenalVisuals.blade(player,partial),
                    player.f_19797_+partial); p.m_85849_(); return;
        }
        float visibility=ArsenalVisuals.blade(player,partial); p.m_85836_();
        // Fade the axe out during a katana draw until the katana is sheathed again.
        if(CloakKatana.drawAction(ClientSuitState.action(player))){
            float elapsed=ClientSuitState.elapsed(player,partial);
            // The flash eases in between 1 and 3 ticks into the draw, and eases out over one tick
            // after the action's sheath time. The axe is hidden in proportion to it.
            float flash=ClientCombatState.ease((elapsed-1f)/2f)
                    *(1f-ClientCombatState.ease((elapsed-CloakKatana.sheathedUntil(ClientSuitState.action(player)))/1f));
            visibility*=1f-flash;
        }
        // The hand pose must be applied before capture so the photon effect gets the axe's final
        // transform.
        AxePose.weapon(p,player,model,partial);
        // Capture this pose for the photon effect.
        AxePhotonVfx.capture(player,p,false,partial);
        CosmeticVisuals.weapon(player,p,buffers,light,visibility,player.f_19797_+partial);
        AxeChargeGlow.render(p,buffers,player,partial);
        // The katana hand chains use the model's own pose, so they are drawn after the axe pose is
        // closed.
        p.m_85849_(); KatanaHandChains.world(p,buffers,light,player,model,partial);
    }
}
