package com.mm.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field filled by InjectManager with the view of this id. tag, when given, is set as the view's
 * tag (Integer); flurryId, when given, is logged as an analytics event on each click of the view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int value();

	String flurryId() default "";

	int tag() default -1;
}
