package codx.client.render;

/**
 * Per-version rendering seam. Each field holds the version-specific impl of the matching
 * interface; {@code static {}} loads the v26 backend, which wires them. If that backend can't
 * be loaded the fields stay {@code null}.
 */
public final class RenderBackend {
    public static DestinationViewFactory factory;
    public static StencilOps stencil;
    public static PortalRenderBridge bridge;
    public static SpikeRenderHooks hooks;
    public static boolean offscreenComposite;

    static {
        try {
            Class.forName("codx.client.render.v26.V26RenderBackend");
        } catch (Throwable ignored) {
        }
    }

    private RenderBackend() {
    }
}
