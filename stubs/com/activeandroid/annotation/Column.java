// Stand-in for ActiveAndroid's @Column: marks a field stored in a column of the model's table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// FIELD only, so that Kotlin puts the annotation on the backing field of a property.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Required here; ActiveAndroid lets it default to the field name.
     */
    String name();

    /** A unique column replaces the older row that has the same value. */
    boolean unique() default false;
}
