/*
 * An unchecked exception with no fields or constructors of its own.
 */
package com.lanteza.wms.rest.vhosts;

public class HostPortConfigNullPointerException extends RuntimeException{
}
