/*
 * Unchecked exception with no message, cause or state of its own.
 */
package com.lanteza.wms.rest.server;

public class ServerStatusConfigException extends RuntimeException {

}
