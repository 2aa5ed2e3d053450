package codx.client.render;

import java.nio.file.Path;

/**
 * The live client-render entry points that differ across the supported MC versions.
 */
public interface PortalRenderBridge {
    void screenshotMainTarget(Path path, String failMessage);
}
