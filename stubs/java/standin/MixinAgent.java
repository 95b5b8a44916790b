// Stand-in for the Fabric loader's Mixin bootstrapping: a Java agent that applies mixins at class load; written for this project, not Fabric code.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

/**
 * Started with {@code -javaagent:<jar whose manifest names this class>}. Boots the real Mixin
 * library on {@link StandInMixinService}, registers the mixin configs named by every
 * {@code fabric.mod.json} on the class path, and runs each loaded class through the Mixin
 * transformer.
 * <p>
 * Side: {@code -Dstandin.side=client|server} if given; otherwise CLIENT when the main class
 * (from {@code sun.java.command}) has "Client" in its name, else SERVER.
 */
public final class MixinAgent {

    /** Packages never handed to Mixin (nothing of the mod's targets lives there). */
    private static final String[] SKIPPED_PACKAGES = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.",
            "io.netty.", "org.joml.", "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "org.apache.maven.", "standin.MixinAgent", "standin.StandIn",
    };

    private static volatile IMixinTransformer transformer;

    private MixinAgent() { }

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();

        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }

        MixinEnvironment.getDefaultEnvironment().setSide(side());
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);

        IMixinTransformerFactory factory = StandInMixinService.transformerFactory;
        if (factory == null) {
            throw new IllegalStateException("[MixinAgent] Mixin never offered a transformer factory; "
                    + "is standin.StandInMixinService the active Mixin service?");
        }
        transformer = factory.createTransformer();
        inst.addTransformer(new Transformer(), false);
    }

    /** The transformer the agent uses; null before {@link #premain} has run. */
    public static IMixinTransformer transformer() {
        return transformer;
    }

    private static MixinEnvironment.Side side() {
        String wanted = System.getProperty("standin.side");
        if (wanted == null) {
            String command = System.getProperty("sun.java.command", "");
            String mainClass = command.split(" ", 2)[0];
            wanted = mainClass.contains("Client") ? "client" : "server";
        }
        return wanted.toLowerCase(Locale.ROOT).startsWith("client")
                ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER;
    }

    /** MixinEnvironment.gotoPhase is package-private; the Fabric launcher reaches it the same way. */
    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("[MixinAgent] Cannot move Mixin to phase " + phase, e);
        }
    }

    /** Every mixin config named by the fabric.mod.json files that the loader reads, in class path order. */
    static List<String> mixinConfigs() {
        Set<String> names = new LinkedHashSet<>();
        for (ModLoader.ModDescriptor mod : ModLoader.mods()) names.addAll(mod.mixinConfigs());
        return new ArrayList<>(names);
    }

    private static boolean skipped(String dottedName) {
        for (String prefix : SKIPPED_PACKAGES) {
            if (dottedName.startsWith(prefix)) return true;
        }
        return false;
    }

    private static final class Transformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> classBeingRedefined,
                                ProtectionDomain protectionDomain, byte[] bytes) {
            if (internalName == null || loader == null || classBeingRedefined != null) return null;
            String name = internalName.replace('/', '.');
            if (skipped(name)) return null;
            StandInMixinService.LOADED_CLASSES.add(name);
            try {
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // The JVM silently ignores exceptions thrown here, so make them loud.
                System.err.println("[MixinAgent] Mixin failed while loading " + name + ": " + t);
                t.printStackTrace();
                return null;
            }
        }
    }
}
