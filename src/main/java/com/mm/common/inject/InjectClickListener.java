package com.mm.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method (View) called by clicks on the view of value and of each idN given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectClickListener {
	int value();

	int id2() default -1;

	int id3() default -1;

	int id4() default -1;

	int id5() default -1;

	int id6() default -1;
}
