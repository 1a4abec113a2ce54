package com.zenvitra.core.network;

import com.zenvitra.core.http.UrlConnectionHttpStack;

/**
 * Adds no members of its own to UrlConnectionHttpStack.
 */
public class DefaultHttpStack implements UrlConnectionHttpStack{
}
