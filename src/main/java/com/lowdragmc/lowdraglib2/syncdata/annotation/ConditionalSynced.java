package com.lowdragmc.lowdraglib2.syncdata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field is sent only while the named instance method of its holder returns true. The method
 * takes one parameter of the field's declared type and is given the current value; changes made
 * while it returns false wait until it holds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConditionalSynced {
    String methodName();
}
