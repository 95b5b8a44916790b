// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization.DynamicOps), written for this project's tests; not Mojang code.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * The primitive operations codecs need on a serialized form T: building values and reading them
 * back. Readers return an error result when the value has the wrong shape.
 */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);
    T createBoolean(boolean value);
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    /** A list of elements, in order. */
    T createList(List<T> elements);
    /** A map of named entries; iteration order is kept. */
    T createMap(Map<String, T> entries);
    /** A packed sequence of ints. */
    T createIntList(IntStream values);

    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<List<T>> getList(T input);
    /** The entries of a map value, in order. */
    DataResult<Map<String, T>> getMap(T input);
    DataResult<IntStream> getIntStream(T input);
}
