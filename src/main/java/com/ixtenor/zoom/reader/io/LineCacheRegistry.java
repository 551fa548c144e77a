package com.ixtenor.zoom.reader.io;

import java.util.HashMap;
import java.util.Map;

public class LineCacheRegistry
{
	public static synchronized LineCache getCache(String path)
	{
		LineCache cache = caches.get(path);
		if(cache != null)
			return cache;
		
		cache = new LineCache(path);
		caches.put(path, cache);
		
		return cache;
	}
	
	private static Map<String, LineCache> caches = new HashMap<String, LineCache>();
}
