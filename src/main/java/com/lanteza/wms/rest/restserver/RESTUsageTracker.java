package com.lanteza.wms.rest.restserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
	Counts the REST requests by kind (RestletApplication passes 0 or 1 depending on a request header).
 */
public class RESTUsageTracker
{
	private Map<Integer, AtomicLong> usage = new ConcurrentHashMap<Integer, AtomicLong>();

	public void incrementUsage(int kind)
	{
		usage.computeIfAbsent(kind, k -> new AtomicLong()).incrementAndGet();
	}
}
