// Stand-in launcher: plays the part of Fabric Loader's MixinServiceKnotBootstrap.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandIn"; }
    @Override public String getServiceClassName() { return "standin.launch.StandinMixinService"; }
    @Override public void bootstrap() { }
}
