// Stand-in Mixin service bootstrap for running the mod without the Fabric loader; written for this project, not Fabric code.
package standin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names {@link StandInMixinService} to Mixin; nothing else needs setting up. */
public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandIn"; }
    @Override public String getServiceClassName() { return "standin.StandInMixinService"; }
    @Override public void bootstrap() { }
}
