/*
 * Declares an unchecked exception that adds nothing to RuntimeException.
 */
package com.lanteza.wms.rest.server.logs;

public class ServerLogFileConfigNullPointerException extends RuntimeException
{
}
