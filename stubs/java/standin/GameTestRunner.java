// Stand-in for the Fabric gametest runner: runs every @GameTest (class_6302) method of the
// fabric-gametest entrypoints on a stand-in server, one after the other, each in its own area.
// Written for this project; not Fabric or Minecraft code.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_4516;
import net.minecraft.class_6302;
import net.minecraft.server.MinecraftServer;

public final class GameTestRunner {
    /** One test's outcome; failure is null when it passed. */
    public record Result(String name, String failure, long ticks) {
        public boolean passed() { return failure == null; }
    }

    private GameTestRunner() {}

    /** Runs every test of every fabric-gametest entrypoint. */
    public static List<Result> runAll(MinecraftServer server) {
        List<Result> results = new ArrayList<>();
        int area = 0;
        for (Object suite : ModLoader.entrypointInstances("fabric-gametest")) {
            List<Method> tests = new ArrayList<>();
            for (Method m : suite.getClass().getMethods()) {
                if (m.isAnnotationPresent(class_6302.class)) tests.add(m);
            }
            tests.sort(Comparator.comparing(Method::getName));
            for (Method test : tests) results.add(run(server, suite, test, area++));
        }
        return results;
    }

    private static Result run(MinecraftServer server, Object suite, Method test, int area) {
        class_6302 info = test.getAnnotation(class_6302.class);
        String name = suite.getClass().getSimpleName() + "." + test.getName();
        // Areas lie 48 blocks apart on the overworld floor; relative y 1 is the top solid block.
        class_4516 context = new class_4516(server.method_30002(), new class_2338(1000 + area * 48, 62, 1000));
        try {
            test.invoke(suite, context);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            context.fail(cause instanceof class_4516.GameTestException ? cause.getMessage() : cause.toString());
        } catch (IllegalAccessException e) {
            context.fail(e.toString());
        }
        while (!context.done() && context.tick() < info.method_35932()) {
            server.tick();
            context.runDueTasks();
        }
        String failure = context.succeeded() ? null
                : context.failure() != null ? context.failure()
                : "Timed out after " + info.method_35932() + " ticks";
        return new Result(name, failure, context.tick());
    }
}
