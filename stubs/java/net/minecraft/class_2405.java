// Stand-in for Minecraft's DataProvider (net.minecraft.class_2405): one generator of data files;
// written for this project, not Minecraft code.
package net.minecraft;

import java.io.IOException;

public interface class_2405 {
    /** Produces this provider's files through the writer. */
    void run(class_7403 writer) throws IOException;

    /** A readable name for logs. */
    String getName();
}
