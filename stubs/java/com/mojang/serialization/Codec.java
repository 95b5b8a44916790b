// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec), written for this project's tests; not Mojang code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;

/**
 * Turns values of A into a serialized form T (through a {@link DynamicOps}) and back.
 * Decoding returns the value paired with the unused rest of the input.
 */
public interface Codec<A> {

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** The same serialized form, read as S: {@code to} after decoding, {@code from} before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }
            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.of(to.apply(p.getFirst()), p.getSecond()));
            }
            @Override public String toString() { return self + "[xmapped]"; }
        };
    }

    /** A list of A; one element that fails makes the whole list fail. Decoded lists are unmodifiable. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<List<A>>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>(input.size());
                // Encoding stops at the first element that fails and returns a bare error, whereas
                // DataFixerUpper goes on through every element and keeps the encoded ones as a
                // partial result.
                for (A element : input) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    Optional<T> value = r.result();
                    if (value.isEmpty()) {
                        String msg = r.error().orElse("?");
                        return DataResult.error(() -> "List element " + out.size() + ": " + msg);
                    }
                    out.add(value.get());
                }
                return DataResult.success(ops.createList(out));
            }
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(elements -> {
                    List<A> out = new ArrayList<>(elements.size());
                    // Decoding likewise stops at the first bad element with no partial result, and
                    // a success always leaves ops.empty() as the rest; DataFixerUpper reads every
                    // element, keeps the good ones as a partial result and hands back the failed
                    // ones as the rest.
                    for (T element : elements) {
                        DataResult<A> r = self.parse(ops, element);
                        Optional<A> value = r.result();
                        if (value.isEmpty()) {
                            String msg = r.error().orElse("?");
                            int index = out.size();
                            return DataResult.<Pair<List<A>, T>>error(() -> "List element " + index + ": " + msg);
                        }
                        out.add(value.get());
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(out), ops.empty()));
                });
            }
            @Override public String toString() { return "List[" + self + "]"; }
        };
    }

    /** A required entry {@code name} of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, input).map(t -> { out.put(name, t); return out; });
            }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                T value = in.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + in.keySet());
                DataResult<A> r = self.parse(ops, value);
                return r.isSuccess() ? r : DataResult.error(() -> name + ": " + r.error().orElse("?"));
            }
        };
    }

    /**
     * An entry that may be missing: written only when present, read as empty when the key is
     * absent. A key that is present but does not decode is an error.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<Optional<A>>() {
            @Override public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                return input.isPresent() ? field.encode(input.get(), ops, out) : DataResult.success(out);
            }
            @Override public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> in) {
                if (!in.containsKey(name)) return DataResult.success(Optional.empty());
                return field.decode(ops, in).map(Optional::of);
            }
        };
    }

    /**
     * An entry that falls back to {@code defaultValue} when the key is absent. The value is always
     * written, even when it equals the default.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<A>() {
            // DataFixerUpper leaves the entry out when the value equals the default; this stub
            // writes it in every case.
            @Override public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return field.encode(input, ops, out);
            }
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> in) {
                return in.containsKey(name) ? field.decode(ops, in) : DataResult.success(defaultValue);
            }
        };
    }

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
        @Override public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(v -> Pair.of(v, ops.empty()));
        }
        @Override public String toString() { return "String"; }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }
        @Override public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(v -> Pair.of(v, ops.empty()));
        }
        @Override public String toString() { return "Bool"; }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }
        @Override public <T> DataResult<Pair<Integer, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(v -> Pair.of(v.intValue(), ops.empty()));
        }
        @Override public String toString() { return "Int"; }
    };

    Codec<Long> LONG = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) {
            return DataResult.success(ops.createLong(input));
        }
        @Override public <T> DataResult<Pair<Long, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(v -> Pair.of(v.longValue(), ops.empty()));
        }
        @Override public String toString() { return "Long"; }
    };

    Codec<Float> FLOAT = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float input) {
            return DataResult.success(ops.createFloat(input));
        }
        @Override public <T> DataResult<Pair<Float, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(v -> Pair.of(v.floatValue(), ops.empty()));
        }
        @Override public String toString() { return "Float"; }
    };
}
