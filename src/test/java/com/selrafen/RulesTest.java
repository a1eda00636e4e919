/*
 * Checks the SDK's plain rules without the server: ad rotation turns, fee URI building, the date
 * format and content decoding.
 */
package com.selrafen;

import static org.junit.Assert.*;

import android.util.Base64;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the jobs: the rotation's turns, the fee URI, the ad content's encoding */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static AdData ad(int adid, int turns) {
		AdData ad = new AdData();
		ad.setAdId(adid);
		ad.setTurns(turns);
		return ad;
	}

	@Test
	public void theRotationCountsTurnsDownAndRemovesTheClickedAd() {
		// The rotation's list and position are statics, so they are reset here to keep earlier
		// tests from changing the order.
		ReflectionHelpers.setStaticField(AdQueue.class, "queue", new java.util.ArrayList<Object>());
		AdQueue.index = 0;
		AdQueue.enqueue(ad(1, 2));
		AdQueue.enqueue(ad(2, 1));
		AdQueue.enqueue(ad(3, 3));
		// Ads come round in order, and removeCurrent drops the ad dequeued last. Ad 1 has two
		// turns and is used up after its second, so the queue then gives null.
		assertEquals(1, AdQueue.dequeue().getAdId());
		assertEquals(2, AdQueue.dequeue().getAdId());
		AdQueue.removeCurrent();
		assertEquals("ad 2 took its last turn; a click on it leaves ads 1 and 3", 2, AdQueue.size());
		assertEquals(3, AdQueue.dequeue().getAdId());
		AdQueue.removeCurrent();
		assertEquals("ad 3 was clicked and left", 1, AdQueue.size());
		assertEquals(1, AdQueue.dequeue().getAdId());
		assertNull(AdQueue.dequeue());
	}

	@Test
	public void aFeeUriCarriesTheFeeAndTheDevice() {
		// A missing base gives no URI. The query starts with ? or, when the base already has one,
		// joins it with &.
		assertNull(AdLog.buildFeeUri("", 1, 2, "0"));
		assertNull(AdLog.buildFeeUri(null, 1, 2, "0"));
		AdConfig.appKey = 42;
		String uri = AdLog.buildFeeUri("http://h/fee", 7, 1, "2");
		assertTrue(uri, uri.startsWith("http://h/fee?adid=7&actionflag=1&feeflag=2&appkey=42&"));
		assertTrue(AdLog.buildFeeUri("http://h/fee?c=1", 7, 1, "2").startsWith("http://h/fee?c=1&adid=7&"));
		assertEquals(0, AdLog.hash(null));
		assertNotEquals(AdLog.hash("860000000000001"), AdLog.hash("860000000000002"));
	}

	@Test
	public void datesReadYearMonthDayAnd24HourTime() {
		// GregorianCalendar months start at 0, so 11 is the twelfth month; hour 20 checks the
		// 24-hour output.
		assertEquals("2026-12-16 20:05:09", AdData.dateFormat.format(new GregorianCalendar(2026, 11, 16, 20, 5, 9).getTime()));
	}

	@Test
	public void adContentIsDecodedFromTheServersEncoding() throws Exception {
		assertEquals("10086 短信", AdLog.decodeContent(Base64.encodeToString("10086 短信".getBytes("UTF-8"), Base64.NO_WRAP)));
		assertEquals("", AdLog.decodeContent(null));
	}
}
