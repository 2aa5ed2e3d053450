package codx.client.render;

/**
 * Stencil-mask plumbing the opening-composite path needs.
 */
public interface StencilOps {
    boolean hasStencil();

    void beginStamp(int depth);

    void setMaskBox(int[] box);

    /** @return whether the stencil path engaged (caller must {@link #popMask} after the draw). */
    boolean beginMaskedDraw(int depth);

    /**
     * @return whether the outer-ring background fill preserves RGB exactly.
     */
    boolean exactBackground();

    /**
     * Whether a host-supplied main-colour clear is tracked for the background fill.
     */
    boolean haveClearColor();

    /**
     * Returns the last tracked main-colour clear colour in packed form, used by the opening
     * background fill.
     */
    int lastClearColor();

    /**
     * Takes the parent mask's depth, not the depth that was begun. Call it once for each
     * beginMaskedDraw that returned true.
     */
    void popMask(int parentDepth);
}
