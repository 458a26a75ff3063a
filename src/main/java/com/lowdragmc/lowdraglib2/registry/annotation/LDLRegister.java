package com.lowdragmc.lowdraglib2.registry.annotation;

import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers the annotated class under {@link #name()} into the registry {@link #registry()} at
 * common setup.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LDLRegister {
    String name();

    String group() default "";

    String registry();

    RegistrationEnvironment environment() default RegistrationEnvironment.ALL;
}
