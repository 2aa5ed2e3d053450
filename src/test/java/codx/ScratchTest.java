package codx;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScratchTest {
    @TempDir Path dir;
    @Test void scratch() {
        String script = System.getProperty("scratch.script", "").replace("|", "\n");
        System.out.println(Play.run(dir, false, l -> Play.setStatic(l, "codx.portal.PortalManager", "WT_GATE_DEBUG", true), script.split("\n")));
    }
}
