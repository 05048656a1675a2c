/*
 * Runtime type annotation with a required text and optional texts for GET, PUT, POST, DELETE and
 * postModel, each empty unless set.
 */
package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WMSDescription
{
	String text();
	String get() default "";
	String put() default "";
	String post() default "";
	String delete() default "";
	String postModel() default "";
}
