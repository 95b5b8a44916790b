// Stand-in for Minecraft's TestContext (net.minecraft.class_4516): one running game test in its own
// area of a level; written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4516 {
    /** Thrown by a failing test. */
    public static class GameTestException extends RuntimeException {
        public GameTestException(String message) { super(message); }
    }

    private record Scheduled(long tick, Runnable task) {}

    private final class_3218 world;
    private final class_2338 origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private String failure;

    public class_4516(class_3218 world, class_2338 origin) {
        this.world = world;
        this.origin = origin;
    }

    public class_3218 method_35943() { return world; }

    /** A position in the test area, made absolute. */
    public class_2338 method_36052(class_2338 relative) {
        return origin.offset(relative.method_10263(), relative.method_10264(), relative.method_10260());
    }

    /** Spawns a mob standing on the block at the relative position; it stays (is persistent). */
    public <E extends class_1308> E method_36009(class_1299<E> type, class_2338 relative) {
        E mob = method_35964(type, relative);
        mob.method_5971();
        return mob;
    }

    /** Spawns an entity standing on the block at the relative position. */
    public <E extends class_1297> E method_35964(class_1299<E> type, class_2338 relative) {
        E entity = type.method_5883(world);
        entity.method_33574(class_243.method_24953(method_36052(relative)));
        world.method_8649(entity);
        return entity;
    }

    /** Runs the task after the given number of ticks. */
    public void method_36003(long delay, Runnable task) { scheduled.add(new Scheduled(tick + delay, task)); }

    public void method_36036() { succeeded = true; }

    public void method_35995(String message) { throw new GameTestException(message); }

    // ── Host side ───────────────────────────────────────────────────────────

    public boolean succeeded() { return succeeded && failure == null; }
    public String failure() { return failure; }
    public boolean done() { return succeeded || failure != null; }
    public long tick() { return tick; }

    public void fail(String message) { if (failure == null) failure = message; }

    /** Runs the tasks due by the current tick, then moves to the next tick. */
    public void runDueTasks() {
        for (Scheduled next = nextDue(); next != null && !done(); next = nextDue()) {
            scheduled.remove(next);
            try {
                next.task().run();
            } catch (GameTestException e) {
                fail(e.getMessage());
            } catch (RuntimeException e) {
                fail(e.toString());
            }
        }
        tick++;
    }

    private Scheduled nextDue() {
        Scheduled due = null;
        for (Scheduled s : scheduled) {
            if (s.tick() <= tick && (due == null || s.tick() < due.tick())) due = s;
        }
        return due;
    }
}
