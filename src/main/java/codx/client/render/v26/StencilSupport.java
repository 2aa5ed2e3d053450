package codx.client.render.v26;

import codx.client.compat.ClientGpu;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;

import static org.lwjgl.opengl.GL30.*;

/**
 * Per-depth stencil on the bound draw fbo: the main depth texture is attached as the fbo's
 * stencil attachment, a portal at depth D stamps by incrementing where the stencil holds D-1,
 * and the destination draw for that portal only passes where the stencil equals D.
 *
 * <ul>
 *   <li>{@code GlTexture.firstFboId} is not available on 26.2, so the attach happens on the
 *       <em>currently bound</em> draw fbo, re-read with {@code glGetInteger} on every call and
 *       checked with {@code glCheckFramebufferStatus}.</li>
 *   <li>When the draw fbo rejects the attachment, {@link #ENABLED} goes false and masked draws
 *       are refused.</li>
 * </ul>
 */
public final class StencilSupport {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code GL_DEPTH32F_STENCIL8}. */
    private static final int GL_DEPTH32F_STENCIL8 = 0x8CAD;

    /** Whether the main depth texture is taken to carry a packed stencil part. */
    public static volatile boolean PACKED_DEPTH = true;

    /** Master switch — flipped off when the draw fbo will not take the stencil attachment. */
    public static volatile boolean ENABLED = true;

    /** Attachment bookkeeping; {@code attachedFbo} is the fbo {@link #logDiag} reads from. */
    private static int attachedFbo, attachedDepthTex, attachedW, attachedH;

    /** Set by {@link #ensureAttached}: packed depth is on and the main depth texture has a GL id. */
    private static boolean lastComplete;

    private static boolean logged;
    private static Field firstFboField;
    private static Method glIdMethod;
    private static boolean reflectFailed;

    private StencilSupport() {}

    /** True when the stencil path is enabled and the last {@link #ensureAttached} found a usable depth texture. */
    public static boolean hasStencil() { return ENABLED && lastComplete; }

    // ---- per-depth stencil levels (nesting) ----
    // A portal at depth D stamps where the stencil holds D-1 (incrementing it to D), and its
    // destination draw tests "stencil == D". A nested portal therefore only stamps inside the
    // area of its outer portal.

    private static volatile int stampDepth = 1, maskDepth;
    private static volatile boolean stamping;
    /** Draw fbo and depth texture of the last stencil attach, and whether that fbo was complete. */
    private static int stampFbo, stampDepthTex; private static boolean stampFboComplete, stampLogged;
    /** Highest stamp level that keeps a box in {@link #boxStack}. */
    private static final int MAX_DEPTH = 4;
    /** Per-level STAMP boxes — popMask re-arms maskBox to the box that was live at
     *  the committed depth. */
    private static final int[][] boxStack = new int[MAX_DEPTH + 1][];
    private static boolean stampStencilLive;

    /**
     * Attaches the main depth texture as the stencil attachment of the currently bound draw fbo
     * when it isn't attached there yet, clears the stencil for a fresh stamp (depth 1) and arms
     * the stamp ops. Safe to call on every bind.
     */
    public static void beginStampOnBoundFbo(Object mainDepthTexture) {
        int depthTexId = reflectGlId(mainDepthTexture);
        int fbo = glGetInteger(GL_FRAMEBUFFER_BINDING);
        // The attachment is only queried when the depth texture has a GL id. A null texture gives
        // 0 and a reflection failure gives -1, and both skip the attach.
        int attached = depthTexId > 0 ? stencilAttachmentName() : 0;
        if (depthTexId > 0 && attached != depthTexId) {
            // Same fbo and texture ids yet the attachment is missing: the fbo id was recycled
            // for a fresh framebuffer, so re-attaching to the same id is not redundant.
            boolean recycled = stampFbo == fbo && stampDepthTex == depthTexId;
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT,
                    GL_TEXTURE_2D, depthTexId, 0);
            int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            stampFboComplete = (status == GL_FRAMEBUFFER_COMPLETE);
            stampFbo = fbo; stampDepthTex = depthTexId;
            attachedFbo = fbo;
            // This is re-read so the live check reflects what the fbo kept. After the detach on
            // failure this value is stale, but stampFboComplete is false, so the live flag still
            // ends false.
            attached = stencilAttachmentName();   // name of what the fbo NOW exposes
            // This logs the first attach, every attach to recycled ids, and every incomplete
            // result. Later plain attaches stay silent.
            if (!stampLogged || recycled || !stampFboComplete) {
                LOGGER.info("[ActualPortals] STENCIL draw-fbo {}: fbo={} depthTex={} status=0x{} ({})",
                        recycled ? "RE-attach (same ids, fresh framebuffer — the target was recreated"
                                 + " under us)" : "attach",
                        fbo, depthTexId, Integer.toHexString(status),
                        stampFboComplete ? "COMPLETE — stamping to the real draw fbo now" : "INCOMPLETE");
                stampLogged = true;
            }
            if (!stampFboComplete) {
                // This removes the stencil attachment again, so later draws to this fbo don't run
                // against the incomplete state.
                glFramebufferTexture2D(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT,
                        GL_TEXTURE_2D, 0, 0);        // don't leave a half-built bind behind
                LOGGER.warn("[ActualPortals] STENCIL: draw fbo {} will not take a stencil attachment"
                        + " (status=0x{}) — disabling the stencil path", fbo, Integer.toHexString(status));
                // Nothing in this class sets ENABLED back to true, so ensureAttached returns false
                // from here on.
                ENABLED = false; lastComplete = false;
            }
        }
        // Masked draws are only allowed while the bound fbo's stencil attachment is the depth texture.
        stampStencilLive = depthTexId > 0 && attached == depthTexId && stampFboComplete;
        glEnable(GL_STENCIL_TEST);
        glStencilMask(0xFF);
        // The stencil is cleared only at the first level, so nested stamps keep the outer levels
        // they test against. The write mask must be 0xFF first, because glClear honours the
        // stencil write mask.
        if (stampDepth <= 1) { glClearStencil(0); glClear(GL_STENCIL_BUFFER_BIT); }
        applyStampOps();
    }

    public static volatile boolean EXACT_BACKGROUND = true;
    public static volatile int lastClearColor;
    public static volatile boolean haveClearColor;

    /** Stamp state: increment the stencil where it holds the outer level. */
    public static void applyStampOps() {
        glEnable(GL_STENCIL_TEST);
        // Example: with stampDepth 2 the test passes where the stencil holds 1, and a depth pass
        // raises it to 2. Pixels outside the outer portal stay untouched.
        glStencilFunc(GL_EQUAL, stampDepth - 1, 0xFF);   // outer frontier present
        // A failed stencil or depth test keeps the value, so only visible portal fragments stamp.
        // GL_INCR clamps at 255 instead of wrapping.
        glStencilOp(GL_KEEP, GL_KEEP, GL_INCR);
        glStencilMask(0xFF);
    }
    /** Enter the stamp pass at {@code depth} (at least 1). */
    public static void beginStamp(int depth) {
        // Depths below 1 are raised to 1, so the stamp reference is never below 0.
        stampDepth = Math.max(1, depth);
        stamping = true;
        glEnable(GL_STENCIL_TEST);
    }

    /** Set the current mask box and remember it for the current stamp level. */
    public static void setMaskBox(int[] box) {
        maskBox = box;
        int d = stampDepth;
        // Boxes for levels above MAX_DEPTH are not remembered, so popping back to such a level
        // yields no box.
        if (d >= 0 && d <= MAX_DEPTH) {
            boxStack[d] = box;
        }
    }

    /** A masked destination draw is armed. */
    public static volatile boolean masking;
    /** Box of the current mask level. */
    public static volatile int[] maskBox;                      // null = unconstrained
    private static int maskFailures;
    /** Arms the mask test for {@code maskDepth} on the bound fbo.
     *
     *  <p>Returns false (state untouched) when the stamp fbo carries no stencil attachment: a
     *  masked draw there would paint unmasked over the whole screen, so the caller skips it. */
    public static boolean beginMaskedDraw(int maskDepth) {
        if (!stampStencilLive) {
            // The counter rises on every refusal, so the first refusal logs and then every 60th
            // after it.
            if (maskFailures++ % 60 == 0) {
                LOGGER.warn("[ActualPortals] STENCIL: masked draw REFUSED — the stamp framebuffer"
                        + " has no stencil attachment (fbo={} depthTex={}). Skipping the destination"
                        + " render rather than painting it unmasked over the whole screen.",
                        stampFbo, stampDepthTex);
            }
            return false;
        }
        // The name is qualified because the parameter shadows the field.
        StencilSupport.maskDepth = Math.max(1, maskDepth);
        stamping = false;
        masking = true;
        reassertMaskedDraw();
        return true;
    }

    /** Re-emit the CURRENT state onto the currently-bound fbo: the stamp ops while stamping,
     *  otherwise the mask test for the committed depth, with stencil writes off. */
    public static void reassertMaskedDraw() {
        // If beginStamp ran after masking, the stamp ops are re-emitted instead of the mask test.
        if (stamping) { applyStampOps(); return; }                     // stamp wins over mask
        glEnable(GL_STENCIL_TEST);
        // Example: maskDepth 2 passes only where the depth-2 stamp raised the stencil to 2.
        glStencilFunc(GL_EQUAL, maskDepth, 0xFF);
        // Writes are off so the destination draw cannot disturb levels that nested portals still
        // test against.
        glStencilMask(0x00);
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
    }
    private static int diagCount;
    /** Every 40th call, logs the stencil at an inside and an outside pixel plus the active test state. */
    public static void logDiag(int inX, int inY, int outX, int outY) {
        // The counter rises before the test, so calls 0, 40, 80 and so on log.
        if ((diagCount++) % 40 != 0) return;
        // The binding is saved so the finally block restores it even when a read fails.
        int previousFbo = glGetInteger(GL_FRAMEBUFFER_BINDING);
        try {
            // read from attachedFbo
            GL30.glBindFramebuffer(GL_FRAMEBUFFER, attachedFbo);
            ByteBuffer b = BufferUtils.createByteBuffer(1);
            org.lwjgl.opengl.GL11.glReadPixels(inX, inY, 1, 1, GL_STENCIL_INDEX, GL_UNSIGNED_BYTE, b);
            // Masking with 0xFF turns the signed byte into 0..255.
            int in = b.get(0) & 0xFF; b.clear();
            org.lwjgl.opengl.GL11.glReadPixels(outX, outY, 1, 1, GL_STENCIL_INDEX, GL_UNSIGNED_BYTE, b);
            int out = b.get(0) & 0xFF;
            boolean stOn = org.lwjgl.opengl.GL11.glIsEnabled(GL_STENCIL_TEST);
            int func = org.lwjgl.opengl.GL11.glGetInteger(GL_STENCIL_FUNC);
            int ref = org.lwjgl.opengl.GL11.glGetInteger(GL_STENCIL_REF);
            LOGGER.info("[ActualPortals] STENCIL diag: stamp inside={} outside={} | GL_STENCIL_TEST={} func=0x{} ref={}",
                    in, out, stOn, Integer.toHexString(func), ref);
        } catch (Throwable t) { LOGGER.warn("[ActualPortals] STENCIL diag failed", t); }
        finally { GL30.glBindFramebuffer(GL_FRAMEBUFFER, previousFbo); }
    }
    private static int postStampCount;
    /** Every 120th call, logs the draw fbo against the stamp fbo and the stencil at the centre pixel —
     *  if the stamp fbo ISN'T the drawFbo the masks see nothing. */
    public static void diagPostStamp(int cx, int cy) {
        // Calls 0, 120, 240 and so on log. This reads from whatever fbo is bound, without
        // rebinding.
        if ((postStampCount++) % 120 != 0) return;
        try {
            int drawFbo = org.lwjgl.opengl.GL11.glGetInteger(GL_FRAMEBUFFER_BINDING);
            ByteBuffer b = BufferUtils.createByteBuffer(1);
            org.lwjgl.opengl.GL11.glReadPixels(cx, cy, 1, 1, GL_STENCIL_INDEX, GL_UNSIGNED_BYTE, b);
            LOGGER.info("[ActualPortals] STENCIL post-stamp: drawFbo={} stampFbo={} complete={} stencilTex={} (want {}) | centre({},{})={} (want 1)",
                    drawFbo, stampFbo, stampFboComplete, stencilAttachmentName(), stampDepthTex, cx, cy, b.get(0) & 0xFF);
        } catch (Throwable t) { LOGGER.warn("[ActualPortals] STENCIL post-stamp diag failed", t); }
    }

    /** Return to the parent level's mask, or turn the stencil test off at depth 0. */
    public static void popMask(int parentDepth) {
        stamping = false;
        if (parentDepth > 0) {
            maskDepth = parentDepth;
            // The parent's own box is restored. A parent above MAX_DEPTH has no stored box and
            // gets null, which means unconstrained.
            maskBox = parentDepth <= MAX_DEPTH ? boxStack[parentDepth] : null; // caller's box, not child's
            masking = true;
            reassertMaskedDraw();
            return;
        }
        maskDepth = 0; masking = false; maskBox = null;
        // At depth 0 every level is reset. The write mask goes back to 0xFF so later stencil
        // clears take effect.
        Arrays.fill(boxStack, null);
        glStencilFunc(GL_ALWAYS, 0, 0xFF);
        glStencilMask(0xFF);
        glDisable(GL_STENCIL_TEST);
    }

    // ==================== per-fbo attach ====================

    /** Decides whether the stencil path is usable this frame; the attach itself happens on the
     *  draw fbo in {@link #beginStampOnBoundFbo}. */
    public static boolean ensureAttached(Minecraft mc) {
        if (!ENABLED || mc == null) return false;
        RenderTarget main = ClientGpu.mainTarget();
        if (main == null) return false;
        // This is recomputed on every call. A reflection failure yields -1, so hasStencil turns
        // false.
        lastComplete = PACKED_DEPTH && reflectGlId(main.getDepthTexture()) > 0;
        if (!logged) {
            LOGGER.info("[ActualPortals] STENCIL probe: packedDepth={} depthTex={} — attach"
                    + " deferred to the draw fbo (26.2 has no GlTexture.firstFboId)",
                    PACKED_DEPTH, reflectGlId(main.getDepthTexture()));
            logged = true;
        }
        return lastComplete;
    }

    /** Name of the object on the bound fbo's stencil attachment, or 0 when nothing is attached.
     *  The name is only queried when the attachment type isn't NONE. */
    private static int stencilAttachmentName() {
        int type = glGetFramebufferAttachmentParameteri(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT,
                GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        // With no attachment, 0 is returned without asking for the object name.
        if (type == GL_NONE) return 0;
        return glGetFramebufferAttachmentParameteri(GL_FRAMEBUFFER, GL_STENCIL_ATTACHMENT,
                GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
    }

    private static int reflectFirstFbo(Object colorTex) {
        if (reflectFailed || colorTex == null) return reflectFailed ? -1 : 0;
        try {
            if (firstFboField == null) {
                firstFboField = colorTex.getClass().getDeclaredField("firstFboId");
                firstFboField.setAccessible(true);
            }
            return firstFboField.getInt(colorTex);
        } catch (Throwable t) { fail("reflect GlTexture.firstFboId", t); return -1; }
    }

    private static int reflectGlId(Object tex) {
        // After the first reflection failure this returns -1 for every texture. A null texture
        // returns 0 without marking failure.
        if (reflectFailed || tex == null) return reflectFailed ? -1 : 0;
        try {
            // The method is looked up once from the first texture's class and reused for all later
            // textures.
            if (glIdMethod == null) glIdMethod = tex.getClass().getMethod("glId");
            return (int) glIdMethod.invoke(tex);
        } catch (Throwable t) { fail("reflect GlTexture.glId()", t); return -1; }
    }

    private static void fail(String what, Throwable t) {
        if (!reflectFailed) {
            LOGGER.error("[ActualPortals] STENCIL: cannot {} (fork API changed?)", what, t);
            reflectFailed = true;   // later lookups return -1, so hasStencil() turns false
        }
    }
}
