/*
 * Maps each managed field type to an accessor that saves it through a codec and streams it through
 * a stream codec. It also applies the null rule to whole fields and elements alike. A static
 * table, built when the class loads, holds the fixed types. of() resolves any other type by its
 * kind, recursing into array components and generic type arguments to build a ContainerAccessor.
 * The encode and decode helpers at the end are what containers call for each element, so null
 * elements get the same empty-map and presence-flag handling as fields. construct() supplies fresh
 * instances for containers and for read-only elements.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.INBTSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.IReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.ManagedReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.utils.StackSnapshots;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.nikdo53.neobackports.io.StreamCodec;
import net.nikdo53.neobackports.io.utils.ByteBufCodecs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The accessor of each managed field type, and the null handling shared by fields and elements:
 * a null value is saved as an empty map and streamed behind a presence flag.
 */
public final class Accessors {
    private Accessors() {}

    /**
     * Checked in this order by of(), and only for types not already resolved as direct, enum or
     * array. The first one whose test accepts the class is returned, and that same shared instance
     * serves every field.
     */
    private static final IReadOnlyAccessor<?>[] READ_ONLY = {new ManagedReadOnlyAccessor(), new INBTSerializableReadOnlyAccessor()};
    /**
     * Keyed by exact class, so a subclass of a listed type is not found here. It is filled once in
     * the static block and only read afterwards.
     */
    private static final Map<Class<?>, IAccessor<?>> DIRECT = new HashMap<>();

    static {
        // Boxed and primitive forms share one accessor instance, so an int field and an Integer
        // field save and stream alike.
        direct(Codec.INT, ByteBufCodecs.VAR_INT, int.class, Integer.class);
        direct(Codec.LONG, ByteBufCodecs.VAR_LONG, long.class, Long.class);
        direct(Codec.FLOAT, ByteBufCodecs.FLOAT, float.class, Float.class);
        direct(Codec.DOUBLE, ByteBufCodecs.DOUBLE, double.class, Double.class);
        direct(Codec.BOOL, ByteBufCodecs.BOOL, boolean.class, Boolean.class);
        direct(Codec.STRING, ByteBufCodecs.STRING_UTF8, String.class);
        // Saved as its string form. UUID.fromString throws on a malformed string instead of
        // returning a failed result.
        direct(Codec.STRING.xmap(UUID::fromString, UUID::toString), StreamCodec.of(FriendlyByteBuf::m_130077_, FriendlyByteBuf::m_130259_), UUID.class);
        direct(ResourceLocation.f_135803_, StreamCodec.of(FriendlyByteBuf::m_130085_, FriendlyByteBuf::m_130281_), ResourceLocation.class);
        direct(BlockState.f_61039_, nbtStream(BlockState.f_61039_), BlockState.class);
        // Registry types are saved through the ResourceLocation codec as the entry's key, and
        // streamed through the registry's own stream codec.
        registry(Item.class, ForgeRegistries.ITEMS);
        registry(Block.class, ForgeRegistries.BLOCKS);
        registry(Fluid.class, ForgeRegistries.FLUIDS);
        // Saved and streamed as a single long in both forms. Unlike the types passed to direct(),
        // it is registered with a copy function.
        copied(BlockPos.class, Codec.LONG.xmap(BlockPos::m_122022_, BlockPos::m_121878_),
                StreamCodec.of((buf, pos) -> buf.writeLong(pos.m_121878_()), buf -> BlockPos.m_122022_(buf.readLong())), BlockPos::m_7949_);
        // Saved as a list of floats from which only the first three are read, and streamed as
        // exactly three floats. Vector3f::new serves as the copy function.
        copied(Vector3f.class, Codec.FLOAT.listOf().xmap(list -> new Vector3f(list.get(0), list.get(1), list.get(2)), v -> List.of(v.x, v.y, v.z)),
                StreamCodec.of((buf, v) -> buf.writeFloat(v.x).writeFloat(v.y).writeFloat(v.z), buf -> new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat())),
                Vector3f::new);
        // Stacks are saved as the compound they write into a fresh tag and loaded back from it.
        // Their stream form is that codec's NBT, sent through nbtStream.
        var itemCodec = tagCodec(stack -> stack.m_41739_(new CompoundTag()), ItemStack::m_41712_);
        // ItemStack and FluidStack have no value equality: marks are snapshots compared by content.
        DIRECT.put(ItemStack.class, new CustomDirectAccessor<>(ItemStack.class, false, itemCodec, nbtStream(itemCodec), StackSnapshots::of) {
            @Override
            public boolean areDifferent(@NotNull Object mark, @NotNull ItemStack value) {
                return !ItemStack.m_41728_((ItemStack) mark, value);
            }
        });
        var fluidCodec = tagCodec(fluid -> fluid.writeToNBT(new CompoundTag()), FluidStack::loadFluidStackFromNBT);
        DIRECT.put(FluidStack.class, new CustomDirectAccessor<>(FluidStack.class, false, fluidCodec, nbtStream(fluidCodec), StackSnapshots::of) {
            @Override
            public boolean areDifferent(@NotNull Object mark, @NotNull FluidStack value) {
                return !((FluidStack) mark).isFluidStackIdentical(value);
            }
        });
    }

    /**
     * Registers one accessor instance under every class given, with no copy function. The
     * unchecked cast ties each class to the codec's type, which the caller must match.
     */
    @SuppressWarnings("unchecked")
    private static <T> void direct(Codec<T> codec, StreamCodec<T> streamCodec, Class<?>... types) {
        for (var type : types) DIRECT.put(type, new CustomDirectAccessor<>((Class<T>) type, false, codec, streamCodec, null));
    }

    private static <T> void copied(Class<T> type, Codec<T> codec, StreamCodec<T> streamCodec, UnaryOperator<T> copy) {
        DIRECT.put(type, new CustomDirectAccessor<>(type, false, codec, streamCodec, copy));
    }

    private static <T> void registry(Class<T> type, IForgeRegistry<T> registry) {
        direct(ResourceLocation.f_135803_.xmap(registry::getValue, registry::getKey),
                ByteBufCodecs.registry(registry.getRegistryKey()), type);
    }

    /** The accessor for a field or element of the given type. */
    public static IAccessor<?> of(Type type) {
        // Resolution order is: exact class in the table, then enum, array, read-only accessors,
        // and finally collection or map. Anything else throws. For example, int[] misses the table
        // and is not an enum, so it becomes a container with a single int accessor.
        var raw = raw(type);
        var direct = DIRECT.get(raw);
        if (direct != null) return direct;
        if (raw.isEnum()) return enumAccessor(raw.asSubclass(Enum.class));
        // Arrays recurse on their component type, so int[][] yields a container of int[]
        // containers, each over int.
        if (raw.isArray()) {
            var component = raw.getComponentType();
            return new ContainerAccessor(raw, new Class<?>[]{component}, new IAccessor<?>[]{of(component)});
        }
        for (var accessor : READ_ONLY) {
            if (accessor.test(raw)) return accessor;
        }
        // The declared type must carry its type arguments here, because the cast to
        // ParameterizedType only holds for a parameterized declaration. A map gets two slots, key
        // then value, which ContainerAccessor alternates by element index.
        if (Collection.class.isAssignableFrom(raw) || Map.class.isAssignableFrom(raw)) {
            var arguments = ((ParameterizedType) type).getActualTypeArguments();
            var types = new Class<?>[arguments.length];
            var accessors = new IAccessor<?>[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                types[i] = raw(arguments[i]);
                accessors[i] = of(arguments[i]);
            }
            return new ContainerAccessor(raw, types, accessors);
        }
        throw new IllegalArgumentException("no accessor for managed type " + type);
    }

    /**
     * Saved by constant name and streamed by ordinal. Reordering the constants changes only the
     * stream form, while renaming one makes saved data fail to load, since Enum.valueOf throws for
     * an unknown name.
     */
    private static <E extends Enum<E>> IAccessor<E> enumAccessor(Class<E> type) {
        var values = type.getEnumConstants();
        return new CustomDirectAccessor<>(type, false, Codec.STRING.xmap(name -> Enum.valueOf(type, name), Enum::name),
                StreamCodec.of((buf, value) -> buf.m_130130_(value.ordinal()), buf -> values[buf.m_130242_()]), null);
    }

    /**
     * Only classes and parameterized types are handled. A parameterized type yields its raw class,
     * for example List for List<String>.
     */
    private static Class<?> raw(Type type) {
        return type instanceof ParameterizedType parameterized ? (Class<?>) parameterized.getRawType() : (Class<?>) type;
    }

    /** A new instance of the type through its no-argument constructor; common interfaces get their usual class. */
    public static Object construct(Class<?> type) {
        // Common interfaces map to their usual classes, so a field declared as List, Set or Map
        // still gets a fresh container.
        if (type == List.class || type == Collection.class) return new ArrayList<>();
        if (type == Set.class) return new HashSet<>();
        if (type == Map.class) return new HashMap<>();
        try {
            // setAccessible lets a private no-argument constructor be used. A class without one,
            // an interface or an abstract class ends in a reflective exception, which is rethrown
            // as an IllegalStateException.
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a " + type.getName(), e);
        }
    }

    /** Streams a value of a codec as its NBT form. */
    public static <T> StreamCodec<T> nbtStream(Codec<T> codec) {
        // Decoding parses the received tag with the codec, and encoding produces the tag.
        // getOrThrow, with partial results disallowed, throws on any codec error; its error
        // callback does nothing.
        return com.lowdragmc.lowdraglib2.compat.network.codec.ByteBufCodecs.TRUSTED_TAG.map(tag -> codec.parse(nbtOps(), tag).getOrThrow(false, e -> {}),
                value -> codec.encodeStart(nbtOps(), value).getOrThrow(false, e -> {}));
    }

    private static DynamicOps<Tag> nbtOps() {
        // Built at each call from Platform's registry ops over its frozen registry, rather than
        // held in a field.
        return Platform.registryOps(NbtOps.f_128958_, Platform.getFrozenRegistry());
    }

    /** A codec through the saved compound of the value. */
    private static <T> Codec<T> tagCodec(Function<T, CompoundTag> save, Function<CompoundTag, T> load) {
        // Encoding ignores the prefix and converts the saved compound into the target ops.
        // Decoding converts back to NBT and returns an error result unless that yields a compound.
        // On success it gives the whole input as the remainder.
        return new Codec<>() {
            @Override
            public <D> DataResult<D> encode(T input, DynamicOps<D> ops, D prefix) {
                return DataResult.success(NbtOps.f_128958_.convertTo(ops, save.apply(input)));
            }

            @Override
            public <D> DataResult<Pair<T, D>> decode(DynamicOps<D> ops, D input) {
                return ops.convertTo(NbtOps.f_128958_, input) instanceof CompoundTag tag
                        ? DataResult.success(Pair.of(load.apply(tag), input)) : DataResult.error(() -> "not a compound: " + input);
            }
        };
    }

    public static <T, D> D encode(DynamicOps<D> op, IAccessor<T> accessor, @Nullable T value) {
        // A null value is saved as the empty map of the ops.
        return value == null ? op.emptyMap() : accessor.encode(op, value);
    }

    public static <T, D> @Nullable T decode(DynamicOps<D> op, IAccessor<T> accessor, D data, @Nullable T current) {
        // Any data equal to the empty map decodes to null without reaching the accessor, and
        // current is then dropped.
        return data.equals(op.emptyMap()) ? null : accessor.decode(op, data, current);
    }

    public static <T> void encodeStream(FriendlyByteBuf buffer, IAccessor<T> accessor, @Nullable T value) {
        // One boolean flag comes before the value, and the value follows only when present.
        // decodeStream reads them in the same order.
        buffer.writeBoolean(value != null);
        if (value != null) accessor.encodeStream(buffer, value);
    }

    public static <T> @Nullable T decodeStream(FriendlyByteBuf buffer, IAccessor<T> accessor, @Nullable T current) {
        // When the flag is false, nothing more is read and null is returned, whatever current
        // held.
        return buffer.readBoolean() ? accessor.decodeStream(buffer, current) : null;
    }
}
