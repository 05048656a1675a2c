package com.lanteza.wms.rest.vhosts;

/**
 * Unchecked exception that has only the implicit default constructor.
 */
public class VHostActionParseException extends RuntimeException
{
}
