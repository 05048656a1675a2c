package com.lanteza.wms.rest.vhosts;

public class HostPortConfig$NullPointerException extends RuntimeException{
}
