/*
 * Gives an owner its refs: one FieldRef per managed key of the owner's runtime class. They are
 * built on first access under double-checked locking and then shared by every getter. The sync and
 * persisted arrays keep the key order, so sync field indices are the bit indices used by sync and
 * handleSyncPacket.
 */
package com.lowdragmc.lowdraglib2.syncdata.storage;

import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.ref.FieldRef;
import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.lowdragmc.lowdraglib2.syncdata.ref.ManagedKey;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The storage of the annotated fields of its owner's class and superclasses. It is made in a field
 * initialiser, before the fields of subclasses are set, so the refs and their first marks are
 * made on first use.
 */
public class FieldManagedStorage implements IManagedStorage {
    private final IManaged owner;
    @Nullable
    private volatile Fields fields;

    private record Fields(List<IRef<?>> all, IRef<?>[] sync, IRef<?>[] persisted, List<IRef<?>> nonLazy) {}

    public FieldManagedStorage(IManaged owner) {
        this.owner = owner;
    }

    private Fields fields() {
        var fields = this.fields;
        // The volatile field is read first, then read again inside the lock. Two threads racing
        // here, such as the server and the async thread, build one set of refs instead of two with
        // separate marks.
        if (fields == null) {
            synchronized (this) {
                if ((fields = this.fields) == null) {
                    // The runtime class is used so subclass fields are included. Each FieldRef
                    // takes its first mark now, after the owner's fields are set.
                    List<IRef<?>> all = Stream.of(ManagedKey.of(owner.getClass())).<IRef<?>>map(key -> new FieldRef(owner, key)).toList();
                    this.fields = fields = new Fields(all, filter(all, ManagedKey::synced).toArray(IRef<?>[]::new),
                            filter(all, ManagedKey::persisted).toArray(IRef<?>[]::new), filter(all, key -> !key.lazy()).toList());
                }
            }
        }
        return fields;
    }

    private static Stream<IRef<?>> filter(List<IRef<?>> refs, Predicate<ManagedKey> test) {
        return refs.stream().filter(ref -> test.test(ref.getKey()));
    }

    @Override
    public IRef<?>[] getSyncFields() {
        return fields().sync;
    }

    @Override
    public IRef<?>[] getPersistedFields() {
        return fields().persisted;
    }

    @Override
    public List<IRef<?>> getNonLazyFields() {
        return fields().nonLazy;
    }

    @Override
    public @Nullable IRef<?> getField(String name) {
        // Returns the first ref with that name. If a subclass field has the same name as a
        // superclass field, the superclass one comes first and wins.
        return filter(fields().all, key -> key.getName().equals(name)).findFirst().orElse(null);
    }
}
