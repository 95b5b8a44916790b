// Stand-in Mixin service for running the mod without the Fabric loader; written for this project, not Fabric code.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Mixin service for a plain JVM: every class comes from the system class loader, and class bytes
 * are read straight from the class path. The {@link MixinAgent} applies the transformer.
 */
public class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {

    /** Kept from {@link #offer}; the agent builds the transformer from it. */
    static volatile IMixinTransformerFactory transformerFactory;

    /** Names (dotted) of classes the agent has seen being defined. */
    static final Set<String> LOADED_CLASSES = ConcurrentHashMap.newKeySet();
    static final Set<String> INVALID_CLASSES = ConcurrentHashMap.newKeySet();

    private final ContainerHandleVirtual primaryContainer = new ContainerHandleVirtual("standin");

    private final IClassTracker classTracker = new IClassTracker() {
        @Override public void registerInvalidClass(String className) { INVALID_CLASSES.add(className.replace('/', '.')); }
        @Override public boolean isClassLoaded(String className) { return LOADED_CLASSES.contains(className.replace('/', '.')); }
        @Override public String getClassRestrictions(String className) { return ""; }
    };

    private static ClassLoader loader() {
        return ClassLoader.getSystemClassLoader();
    }

    // ── IMixinService ────────────────────────────────────────────────────────

    @Override public String getName() { return "StandIn"; }
    @Override public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return classTracker; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return Collections.emptyList(); }
    @Override public IContainerHandle getPrimaryContainer() { return primaryContainer; }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader().getResourceAsStream(name);
    }

    /**
     * Mixin's own default logger drops everything. This one prints WARN and worse to stderr
     * (everything from INFO with {@code -Dstandin.mixin.verbose=true}).
     */
    @Override
    protected ILogger createLogger(String name) {
        return new StderrLogger(name);
    }

    private static final class StderrLogger extends LoggerAdapterAbstract {
        private static final boolean VERBOSE = Boolean.getBoolean("standin.mixin.verbose");

        StderrLogger(String id) { super(id); }

        private boolean enabled(Level level) {
            return level.ordinal() <= (VERBOSE ? Level.INFO : Level.WARN).ordinal();
        }

        @Override public String getType() { return "Stand-in stderr logger"; }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Caught exception", t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            if (!enabled(level)) return;
            FormattedMessage m = new FormattedMessage(message, params);
            log(level, m.getMessage(), m.hasThrowable() ? m.getThrowable() : null);
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            if (!enabled(level)) return;
            System.err.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) t.printStackTrace();
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            log(Level.WARN, "Throwing", t);
            return t;
        }
    }

    // ── IClassProvider ───────────────────────────────────────────────────────

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), true, loader());
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, loader());
    }

    // ── IClassBytecodeProvider ───────────────────────────────────────────────

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers argument is ignored in this stub: the class bytes are read unchanged
     * from the system class loader's resources, so no transformer runs even when it is true.
     * Fabric's Knot service instead runs the bytes through the loader's transformers in that case.
     * Only readerFlags is passed on, to the ASM ClassReader.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        String resource = name.replace('.', '/') + ".class";
        try (InputStream in = loader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new ClassNotFoundException(name.replace('/', '.'));
            }
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }
}
