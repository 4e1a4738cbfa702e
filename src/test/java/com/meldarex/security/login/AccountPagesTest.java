/*
 * Drives the account screens against the cloud object on StandInApp. Sign-in rejects a malformed
 * e-mail or a short password at once with a toast. A wrong password disables submit until the
 * server's "wrong e-mail or password" reply. Creating an account needs matching passwords and
 * stores the MD5 digest of the password under the e-mail. Creating an account that already exists,
 * with another password, closes the screen and opens sign-in with the e-mail filled in and a
 * warning shown. Password recovery reports an unknown address and, for a known one, finishes with
 * RESULT_OK. A second test checks that help dialog 4357 opens again on a new screen after the
 * screen that showed it was destroyed.
 */
package com.meldarex.security.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bd.android.shared.BDHashing;
import com.bd.android.shared.HashAlgorithm;
import com.meldarex.security.R;
import com.meldarex.security.antitheft.StandInApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class AccountPagesTest {

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String signIn(Activity screen, String email, String password) {
		type(screen, R.id.login_edit_user_name, email);
		type(screen, R.id.login_edit_password, password);
		screen.findViewById(R.id.login_submit).performClick();
		// Reads the toast right after the click. Only checks that finish within the click leave
		// their message in time, and server replies need toast instead.
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean toast(String text) throws Exception {
		// Server replies arrive later, so this polls until the newest toast matches.
		return StandInApp.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String lastLogin() {
		// The body the cloud recorded for path "/jose/lithium", turned into a string for contains
		// checks.
		return StandInApp.cloud.received("/jose/lithium").toString();
	}

	@Test
	public void eachWrongEntryGetsItsMessageNewAccountsSignInAndPasswordsCanBeRecovered() throws Exception {
		// Accounts are keyed by e-mail and hold the MD5 digest of the password, the same form the
		// check at the end of account creation expects.
		StandInApp.cloud.accounts.put("owner@example.com", BDHashing.digest(HashAlgorithm.MD5, "secret1", false));
		Activity existing = Robolectric.buildActivity(LinkMyBDExistingActivity.class).setup().get();
		View submit = existing.findViewById(R.id.login_submit);
		assertEquals("Enter a valid e-mail address.", signIn(existing, "owner", "secret1"));
		assertEquals("The password must have at least 6 characters.", signIn(existing, "owner@example.com", "123"));
		assertTrue(submit.isEnabled());
		signIn(existing, "owner@example.com", "wrong-one");
		// Submit stays disabled while the sign-in request is pending.
		assertFalse(submit.isEnabled());
		assertTrue(toast("Wrong e-mail or password."));
		// The error reply enables submit again.
		assertTrue(submit.isEnabled());

		Activity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		type(create, R.id.create_username, "new@example.com");
		type(create, R.id.create_password, "secret1");
		type(create, R.id.create_confirm, "secret2");
		create.findViewById(R.id.create_register).performClick();
		// The mismatch is caught at the click, before any request.
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		type(create, R.id.create_confirm, "secret1");
		create.findViewById(R.id.create_register).performClick();
		// Registering signs the new account in, which is seen as its e-mail in the recorded body.
		assertTrue(StandInApp.await(() -> lastLogin().contains("new@example.com")));
		assertEquals(BDHashing.digest(HashAlgorithm.MD5, "secret1", false), StandInApp.cloud.accounts.get("new@example.com"));

		// an existing account with another password: the sign-in page opens with the e-mail filled in
		Activity again = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		type(again, R.id.create_username, "owner@example.com");
		type(again, R.id.create_password, "wrong-one");
		type(again, R.id.create_confirm, "wrong-one");
		again.findViewById(R.id.create_register).performClick();
		// The server refuses this password for the existing e-mail, and the screen finishes and
		// starts sign-in.
		assertTrue(StandInApp.await(() -> again.isFinishing()));
		Intent redirect = shadowOf(again).getNextStartedActivity();
		Activity prefilled = Robolectric.buildActivity(LinkMyBDExistingActivity.class, redirect).setup().get();
		assertEquals("owner@example.com", ((EditText) prefilled.findViewById(R.id.login_edit_user_name)).getText().toString());
		assertEquals(View.VISIBLE, prefilled.findViewById(R.id.login_warning).getVisibility());

		// The e-mail is passed in as the "username" extra, so submit can be pressed without
		// typing.
		Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent().putExtra("username", "nobody@example.com")).setup().get();
		forgot.findViewById(R.id.forgot_password_submit).performClick();
		assertTrue(toast("No account has this e-mail address."));
		type(forgot, R.id.forgot_password_username, "owner@example.com");
		forgot.findViewById(R.id.forgot_password_submit).performClick();
		assertTrue(toast("An e-mail to reset your password was sent."));
		// A successful request closes the screen and sets RESULT_OK.
		assertTrue(forgot.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
	}

	@Test
	public void helpShowsAgainAfterAScreenWasDestroyedWithItsHelpOpen() {
		ActivityController<LinkMyBDActivity> rotated = Robolectric.buildActivity(LinkMyBDActivity.class).setup();
		rotated.get().showDialog(4357);
		// Destroying with the dialog open is what a rotation does to the first screen.
		rotated.destroy();
		LinkMyBDActivity screen = Robolectric.buildActivity(LinkMyBDActivity.class).setup().get();
		screen.showDialog(4357);
		// The dialog must belong to the new screen and not to the destroyed one.
		assertEquals(screen, ShadowDialog.getLatestDialog().getOwnerActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
