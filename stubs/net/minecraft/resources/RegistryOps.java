// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryOps, with DelegatingOps folded in: it forwards to its
// delegate the abstract methods and the defaults that NbtOps or JavaOps override. No caller reads the registries back.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    /** create */
    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        // The lookup provider is dropped here, unlike the game's RegistryOps, which keeps it so
        // registry-aware codecs can find registry entries while encoding or decoding.
        return new RegistryOps<>(delegate);
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public <U> U convertTo(DynamicOps<U> outOps, T input) { return delegate.convertTo(outOps, input); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
    @Override public T createByte(byte value) { return delegate.createByte(value); }
    @Override public T createShort(short value) { return delegate.createShort(value); }
    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createLong(long value) { return delegate.createLong(value); }
    @Override public T createFloat(float value) { return delegate.createFloat(value); }
    @Override public T createDouble(double value) { return delegate.createDouble(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public DataResult<T> mergeToList(T list, T value) { return delegate.mergeToList(list, value); }
    @Override public DataResult<T> mergeToList(T list, List<T> values) { return delegate.mergeToList(list, values); }
    @Override public DataResult<T> mergeToMap(T map, T key, T value) { return delegate.mergeToMap(map, key, value); }
    @Override public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
    @Override public T createMap(Stream<Pair<T, T>> map) { return delegate.createMap(map); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public T createList(Stream<T> input) { return delegate.createList(input); }
    @Override public T createByteList(ByteBuffer input) { return delegate.createByteList(input); }
    @Override public T createIntList(IntStream input) { return delegate.createIntList(input); }
    @Override public T createLongList(LongStream input) { return delegate.createLongList(input); }
    @Override public T remove(T input, String key) { return delegate.remove(input, key); }
}
