package com.lanteza.wms.rest.server.publishers;

public class PublisherConfig3$IOException extends RuntimeException
{
}
