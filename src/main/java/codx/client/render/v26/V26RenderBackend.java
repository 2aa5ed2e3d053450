/*
 * Plugs one rendering backend into the shared RenderBackend registry. A static initializer builds
 * the single instance, stores it in the factory, stencil, bridge and hooks slots, and turns on the
 * offscreen composite flag, so registration happens when this class is initialized. The instance
 * methods mostly forward to StencilSupport, PortalOcclusionCuller and RenderBridge26, which hold
 * the stencil state and the drawing work. createLevelRenderer builds a fresh level renderer and
 * ties it to the shared game render state before returning it.
 */
package codx.client.render.v26;

import codx.client.DestinationWorld;
import codx.client.compat.LevelOps;
import codx.client.render.DestinationView;
import codx.client.render.DestinationViewFactory;
import codx.client.render.PortalRenderBridge;
import codx.client.render.RenderBackend;
import codx.client.render.SpikeRenderHooks;
import codx.client.render.StencilOps;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ViewArea;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.core.BlockPos;

/**
 * Single wiring point for the Minecraft 26.2 fork target. Registers the implementations with
 * {@link RenderBackend} and opts into the offscreen composite path.
 */
public final class V26RenderBackend implements
        DestinationViewFactory,
        StencilOps,
        PortalRenderBridge,
        SpikeRenderHooks {

    static {
        // One object fills all four roles, so every slot assigned below refers to the same
        // instance.
        V26RenderBackend b = new V26RenderBackend();
        RenderBackend.factory = b;
        RenderBackend.stencil = b;
        RenderBackend.bridge  = b;
        RenderBackend.hooks   = b;
        RenderBackend.offscreenComposite = true;
    }

    /**
     * The constructor is private, so the static block is the only place an instance is made.
     */
    private V26RenderBackend() {}
	
	@Override public LevelRenderer createLevelRenderer() {
        Minecraft mc = Minecraft.getInstance();
        // The renderer is sized from the window's width and height at the moment it is created.
        LevelRenderer lr = new LevelRenderer(
                mc.getEntityRenderDispatcher(), mc.getBlockEntityRenderDispatcher(),
                mc.getModelManager(), mc.getTextureManager(), mc.getAtlasManager(),
                mc.getShaderManager(), mc.gameRenderer,
                mc.getWindow().getWidth(), mc.getWindow().getHeight());
        // The extractor writes into the level render state of the shared game render state and is
        // registered against this renderer so LevelOps can look it up.
        LevelOps.register(lr, new LevelExtractor(
                mc, Gpu26.gameRenderState().levelRenderState, lr));
        // Runs a resource reload against the current resource manager before the renderer is
        // handed out.
        LevelOps.onResourceManagerReload(lr, mc.getResourceManager());
        return lr;
    }

    @Override public DestinationView create(DestinationWorld owner) {
        return new DestinationRender26(owner);
    }

    /**
     * Because && short-circuits, the stencil is only queried after attaching succeeded, and a
     * failed attach reports false.
     */
    @Override public boolean hasStencil()                            { return StencilSupport.ensureAttached(Minecraft.getInstance()) && StencilSupport.hasStencil(); }
    @Override public void    beginStamp(int depth)                   { StencilSupport.beginStamp(depth); }
    @Override public void    setMaskBox(int[] box)                   { StencilSupport.setMaskBox(box); }
    @Override public boolean beginMaskedDraw(int depth)              { return StencilSupport.beginMaskedDraw(depth); }
    @Override public boolean exactBackground()                       { return StencilSupport.EXACT_BACKGROUND; }
    @Override public boolean haveClearColor()                        { return StencilSupport.haveClearColor; }
    @Override public int     lastClearColor()                        { return StencilSupport.lastClearColor; }
    @Override public void    popMask(int parentDepth)                { StencilSupport.popMask(parentDepth); }

    /**
     * The culler receives the view area, camera position c and frustum f, and its result is
     * returned unchanged.
     */
    @Override public boolean fillVisible(ViewArea v, BlockPos c, Frustum f, List<SectionRenderDispatcher.RenderSection> out) {
        return PortalOcclusionCuller.fillVisible(v, c, f, out);
    }

    @Override public void fillMaskedBackground() {}

    @Override public void captureSceneDepth() { RenderBridge26.captureSceneDepthNow(); }

    @Override public void onTargetCreated(RenderTarget target) {}

    @Override public void screenshotMainTarget(Path out, String err) {
        RenderBridge26.screenshotMainTarget(out, err);
    }
}
