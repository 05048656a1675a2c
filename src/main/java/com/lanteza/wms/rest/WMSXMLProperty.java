/*
 * Runtime field annotation with a required root and name and an optional default value, empty
 * unless set.
 */
package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WMSXMLProperty
{
	String root();
	String name();
	String defaultValue() default "";
}
