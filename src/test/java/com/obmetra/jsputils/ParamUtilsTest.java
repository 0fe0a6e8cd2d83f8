/*
 * Checks how ParamUtils parses a URL's query string into name and value tuples and looks values
 * up, and how it builds a query string back from tuples.
 */
package com.obmetra.jsputils;

import static org.junit.Assert.*;

import com.obmetra.common.Tuple;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParamUtilsTest {
	@Test
	public void parsesQueryStringsByItsRules() {
		// The query holds an empty value, an empty key, a bare name, a name differing only in
		// case, and a quoted value.
		List<Tuple> params = ParamUtils.getParameters("http://dummy/v1/x?a=1&b=&=x&c&A=2&d=\"q d\"");
		// "=x" (empty key) and "c" (no '=') are dropped
		assertEquals(4, params.size());
		assertEquals("", ParamUtils.getParameterValue(params, "b"));
		// case-insensitive name, first match wins
		assertEquals("1", ParamUtils.getParameterValue(params, "A"));
		// Enclosing quotes are removed from a value.
		assertEquals("q d", ParamUtils.getParameterValue(params, "d"));
		assertNull(ParamUtils.getParameterValue(params, "c"));
		// Null in gives null, and a URL with no query gives an empty list.
		assertNull(ParamUtils.getParameters(null));
		assertTrue(ParamUtils.getParameters("http://dummy/v1/x").isEmpty());
	}

	@Test
	public void buildsQueryStringsFromStringAndArrayValues() {
		List<Tuple> params = Arrays.asList(new Tuple("name", "Front door, left"),
											new Tuple("id", new String[] {"1", "2"}));
		// Values are form-encoded, and an array value repeats its name once per element.
		assertEquals("name=Front+door%2C+left&id=1&id=2", ParamUtils.toQueryString(params));
	}
}
