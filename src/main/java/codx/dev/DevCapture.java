package codx.dev;

/**
 * Dev-only publication point for diagnostic capture labels; no gameplay logic.
 */
public final class DevCapture {
    /** Current capture label, or null. */
    public static volatile String label = null;

    private DevCapture() {}
}
