/*
 * Pins the wire values of ParamKey in declaration order, and the fields that the two NetException
 * constructors set.
 */
package com.lorvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvotra.analytics.ParamKey;
import com.lorvotra.net.ErrorType;
import com.lorvotra.net.NetException;

import org.junit.Test;

public class LorvotraTest {

	@Test
	public void paramKeysAndNetExceptions() {
		StringBuilder keys = new StringBuilder();
		for (ParamKey key : ParamKey.values()) {
			keys.append(key.getValue()).append(' ');
		}
		// Each value is followed by a space, hence the trailing space.
		assertEquals("ca cc cvn cu cs cl cm cad co ct cps csz cimei ", keys.toString());

		NetException timeout = new NetException("timed out", ErrorType.CONNECT_TIME_OUT);
		assertEquals("timed out", timeout.getMessage());
		assertEquals(ErrorType.CONNECT_TIME_OUT, timeout.errorType);
		// The no-argument constructor leaves errorType null.
		assertNull(new NetException().errorType);
	}
}
