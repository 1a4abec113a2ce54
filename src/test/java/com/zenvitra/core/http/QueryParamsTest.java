/*
 * Tests how QueryParams builds a query string and which value types it accepts.
 */
package com.zenvitra.core.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryParamsTest {

	@Test
	public void encodesValuesAndKeepsBareKeysForNullValues() {
		QueryParams params = new QueryParams().withParam("name", "a b&c").withParam("flag", null);
		String query = params.toQueryString();
		// HashMap order is not fixed: check both pairs and the single separator.
		assertEquals(2, query.split("&").length);
		// The space is encoded as + and the & as %26.
		assertEquals(true, query.contains("name=a+b%26c"));
		// A null value leaves the bare key "flag" with no "=".
		assertEquals(true, query.matches("(^|.*&)flag(&.*|$)"));
	}

	@Test(expected = ClassCastException.class)
	public void rejectsNonStringValues() {
		// A non-String value makes put throw ClassCastException.
		new QueryParams().put("n", 1);
	}
}
