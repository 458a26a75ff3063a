package com.lowdragmc.lowdraglib2.syncdata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a static no-argument method of the declaring class returning the {@code Codec} of the
 * field's type. The field is saved with it, synced as its NBT form and marked by its encoded form
 * unless a mark strategy takes the value's class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManagedCodec {
    String value();
}
