/*
 * Maps the product licence's remaining days to a promotion state number for notifications and for
 * scheduling the daily check.
 */
package license;

import com.bd.android.shared.LicenseProdActivator;

/**
 * The promotion state of the product licence, from its type and remaining days. Trial licences
 * step through states 2 to 8 as the end nears and 9 once expired; paid ones 11 to 20 and 21 once
 * expired ("zombie"). With promotions off the states are 101 (one day left), 102 (up to 7 days),
 * 103 (up to 14 days) and 105 (expired). -6546 means no state.
 */
public final class PromoNotification {
	public static boolean promoEnabled = true;

	/* Trial states 2-8 start at these remaining days, paid states 11-20 at the next ones. */
	private static final int[] TRIAL_DAYS = { 20, 14, 10, 7, 3, 2, 1 };
	private static final int[] RENEW_DAYS = { 30, 25, 20, 15, 10, 7, 5, 3, 2, 1 };

	private PromoNotification() {
	}

	public static int getCurrentState() {
		LicenseProdActivator licence = LicenseProdActivator.getInstance();
		// Integer.MIN_VALUE remaining days means the count is unknown, which is treated the same
		// as having no licence.
		if (licence == null || licence.getRemainingDays() == Integer.MIN_VALUE) {
			return -6546;
		}
		int days = licence.getRemainingDays();
		boolean trial = "trial".equals(licence.getLicenseType());
		if (!promoEnabled) {
			// Example: 10 days gives 103, 1 day gives 101, and 20 days matches no range and gives
			// -6546.
			return days <= 0 ? 105 : days == 1 ? 101 : days <= 7 ? 102 : days <= 14 ? 103 : -6546;
		}
		if (days <= 0) {
			return trial ? 9 : 21;
		}
		// Both arrays are in descending order, so the loop keeps moving to the next state while
		// days still fit under the next threshold and stops at the first one they exceed.
		int[] steps = trial ? TRIAL_DAYS : RENEW_DAYS;
		int state = -6546;
		// Trial with 5 days: 5 fits under 20, 14, 10 and 7 (states 2 to 5) but not 3, so the
		// result is 5. A paid licence with 12 days ends at 14; a trial with 25 days stays at
		// -6546.
		for (int i = 0; i < steps.length && days <= steps[i]; i++) {
			state = (trial ? 2 : 11) + i;
		}
		return state;
	}

	/**
	 * The daily check runs only while there is a state to tell about.
	 */
	public static boolean isCheckDue() {
		return getCurrentState() != -6546;
	}

	/**
	 * The first daily check runs a day from now.
	 */
	public static long getNextCheckTime() {
		// 86400000 ms is 24 hours, added to the current wall-clock time.
		return System.currentTimeMillis() + 86400000L;
	}
}
