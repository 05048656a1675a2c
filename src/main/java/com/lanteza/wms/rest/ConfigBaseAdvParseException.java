/*
 * Unchecked exception with no message, cause or state of its own.
 */
package com.lanteza.wms.rest;

public class ConfigBaseAdvParseException extends RuntimeException
{
}
