/*
 * Declares an unchecked exception that has only the default constructor.
 */
package com.lanteza.wms.rest.vhosts;

public class HostportsTuneConfigException extends RuntimeException
{
}
