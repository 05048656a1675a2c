/*
 * Unchecked exception caught by VHostConfigAdv around its base calls and setters.
 */
package com.lanteza.wms.rest.vhosts;

public class VHostConfigAdvNullPointerException extends RuntimeException {

}
