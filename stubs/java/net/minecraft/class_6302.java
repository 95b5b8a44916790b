// Stand-in for Minecraft's GameTest annotation (net.minecraft.class_6302); written for this project.
package net.minecraft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface class_6302 {
    /** The structure the test runs in. */
    String method_35936() default "fabric-gametest-api-v1:empty";

    /** Ticks the test may take before it counts as failed. */
    int method_35932() default 100;

    /** The batch the test belongs to. */
    String method_35933() default "defaultBatch";
}
