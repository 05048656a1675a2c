/*
 * Unchecked exception with no members, caught by ServerAction's stop, start and restart methods.
 */
package com.lanteza.wms.rest.server;

public class ServerActionException extends RuntimeException {}
