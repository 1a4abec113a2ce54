package com.zenvitra.core.network;

import com.zenvitra.core.http.HttpRequestSpec;

/**
 * Adds no members of its own to HttpRequestSpec.
 */
public class DefaultHttpStack implements HttpRequestSpec{
}
