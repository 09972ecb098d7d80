/*
 * Sends MobileAppTracker requests to a LocalServer and compares the posted bodies. Values are set
 * on the tracker, then measureAction and measureSession each send a request off the test thread.
 * waitForRequests polls until the expected count of bodies has arrived.
 */
package com.mobileapptracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Date;

import stubs.LocalServer;

public class MobileAppTrackerTest {
	private final LocalServer receiver;

	public MobileAppTrackerTest() throws Exception {
		receiver = new LocalServer();
	}

	@After
	public void stop() {
		receiver.stop();
	}

	private void waitForRequests(int count) throws InterruptedException {
		// Polls at most 500 times at 10 ms, about five seconds, then checks the count exactly, so
		// an extra request also fails.
		for (int i = 0; i < 500 && receiver.bodies.size() < count; i++) {
			Thread.sleep(10);
		}
		assertEquals(count, receiver.bodies.size());
	}

	@Test
	public void measuredEventsCarryTheValuesSet() throws Exception {
		MobileAppTracker tracker = new MobileAppTracker(receiver.url("/track"));
		// An empty currency code is sent as USD, as the expected body shows.
		tracker.setCurrencyCode("");
		tracker.setAppAdTrackingEnabled(false);
		tracker.setAndroidId("a1");
		tracker.setDeviceId("d1");
		tracker.setEventContentType("gem");
		tracker.setEventContentId("g7");
		tracker.setEventLevel(12);
		tracker.setEventQuantity(3);
		tracker.setEventSearchString("gems");
		tracker.setEventRating(4.5f);
		// Dates are sent in whole seconds: 12345 ms becomes date1=12 and 99999 ms becomes
		// date2=99.
		tracker.setEventDate1(new Date(12345));
		tracker.setEventDate2(new Date(99999));
		tracker.setEventAttribute1("x");
		tracker.setEventAttribute2("y");
		tracker.measureAction("purchase");
		// Changed after the first measure call, so the purchase body carries 0 and the session
		// body carries 1. Each request uses the values current at its call.
		tracker.setAppAdTrackingEnabled(true);
		tracker.measureSession();
		waitForRequests(2);

		assertEquals("event=purchase&revenue=0.0&currency_code=USD&app_ad_tracking=0&android_id=a1&device_id=d1"
				+ "&content_type=gem&content_id=g7&level=12&quantity=3&search_string=gems&rating=4.5&date1=12&date2=99"
				+ "&attribute_sub1=x&attribute_sub2=y", receiver.bodies.get(0));
		// Only the prefix is checked, because the rest of the session body is not pinned here.
		assertTrue(receiver.bodies.get(1).startsWith("event=session&revenue=0.0&currency_code=USD&app_ad_tracking=1&"));
	}
}
