/*
 * Runs every game test of the mod on a server booted with the default config, requiring exactly 37
 * results and none failing.
 */
package net.lordevio.petvault;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import standin.GameTestRunner;

import org.junit.jupiter.api.Test;

/** Every @GameTest of the mod passes on the stand-in server. */
class GameTestsTest {
    @Test
    void everyGameTestPasses() {
        List<GameTestRunner.Result> results = GameTestRunner.runAll(TestGame.server(TestGame.boot(null)));
        assertEquals(37, results.size());
        assertEquals(List.of(), results.stream().filter(r -> !r.passed()).map(r -> r.name() + ": " + r.failure()).toList());
    }
}
