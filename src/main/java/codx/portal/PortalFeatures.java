package codx.portal;

import java.util.function.BooleanSupplier;

/**
 * Optional-feature predicates.
 */
public final class PortalFeatures {

    /**
     * Installed from outside; answers whether the portal currently rendered is see-through.
     * Null is treated as false.
     */
    public static volatile BooleanSupplier seeThroughCheck = null;

    public static boolean seeThrough() {
        BooleanSupplier check = seeThroughCheck;
        return check != null && check.getAsBoolean();
    }

    private PortalFeatures() {}
}
