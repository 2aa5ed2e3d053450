// Stand-in launcher: plays the part of Fabric Loader's MixinServiceKnotBootstrap.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names the stand-in Mixin service to Mixin's service loader. */
public class StandinMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandIn"; }
    @Override public String getServiceClassName() { return "standin.launch.StandinMixinService"; }
    @Override public void bootstrap() { }
}
