package com.lanteza.wms.rest.server;

public class ServerStatusConfig$Exception extends RuntimeException {

}
