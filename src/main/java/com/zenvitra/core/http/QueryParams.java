/*
 * A map of string keys to string values that can render itself as a URL query string. Every Map
 * call delegates to an internal HashMap, with get, put and remove routed through typed helpers
 * that cast to String.
 */
package com.zenvitra.core.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class QueryParams implements Map {
	private Map params;
	public String toQueryString() {
		StringBuilder builder=new StringBuilder();
		// HashMap order means the parameter order is not fixed. Keys are appended unencoded and
		// values are URL-encoded as UTF-8. A null value gives the bare key, so {a:"x y", b:null}
		// yields a=x+y&b, in either order.
		for(String key:(Set<String>)params.keySet()) {
			if(builder.length()>0) builder.append("&");
			builder.append(key);
			String value=(String)params.get(key);
			if(value!=null) {
				builder.append("=");
				try {
					builder.append(URLEncoder.encode(value, "UTF-8"));
				}
				catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}
	public String getValue(Object key) {
		return (String)params.get(key);
	}
	public String putValue(String key,String value) {
		return (String)params.put(key, value);
	}
	/**
	 * Returns this so calls chain.
	 */
	public QueryParams withParam(String key,String value) {
		putValue(key,value);
		return this;
	}
	public String removeValue(Object key) {
		return (String)params.remove(key);
	}
	public QueryParams() {
		params=new HashMap();
	}
	@Override
	public void clear() {
		params.clear();
	}
	@Override
	public boolean containsKey(Object key) {
		return params.containsKey(key);
	}
	@Override
	public boolean containsValue(Object value) {
		return params.containsValue(value);
	}
	@Override
	public Set entrySet() {
		return params.entrySet();
	}
	@Override
	public Object get(Object key) {
		return getValue(key);
	}
	@Override
	public boolean isEmpty() {
		return params.isEmpty();
	}
	@Override
	public Set keySet() {
		return params.keySet();
	}
	@Override
	public Object put(Object key, Object value) {
		// A key or value that is not a String throws ClassCastException here; putAll passes its
		// map straight through without this cast.
		return putValue((String)key, (String)value);
	}
	@Override
	public void putAll(Map map) {
		params.putAll(map);
	}
	@Override
	public Object remove(Object key) {
		return removeValue(key);
	}
	@Override
	public int size() {
		return params.size();
	}
	@Override
	public Collection values() {
		return params.values();
	}
}
