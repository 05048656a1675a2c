/*
 * Runtime field annotation naming a section and a setting, with a hasDefault flag and typed
 * defaults (int, long, boolean, String), plus documented (true unless set) and hidden (false
 * unless set) flags.
 */
package com.lanteza.wms.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WMSXMLAdvSetting
{
	String sectionName();
	String name();
	boolean hasDefault() default false;
	int defaultInt() default 0;
	long defaultLong() default 0;
	boolean defaultBoolean() default false;
	String defaultString() default "";
	boolean documented() default true;
	boolean hidden() default false;
}
