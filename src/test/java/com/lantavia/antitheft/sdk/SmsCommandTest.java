/*
 * Exercises the SMS remote-command path under Robolectric. The fixture feeds in a text made of a
 * PIN prefix and a command word, and the test runs the command or location service it starts by
 * hand. The effects are then read back from shadowed system services: device policy, keyguard, SMS
 * manager and media player. Each test gets a fresh fixture whose app password is 1234, and its
 * cloud is stopped afterwards. Messages use both lower- and upper-case command words.
 */
package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.meldarex.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {
    /**
     * Rebuilt before every test; the licence test replaces it with one built with false, so
     * tearDown stops whichever fixture is current.
     */
    private Fixture f;

    @Before
    public void setUp() throws Exception {
        f = new Fixture(true);
        // Every message PIN below is checked against this password, which makes 4321 a wrong PIN.
        f.manager.setAppPassword("1234");
    }

    @After
    public void tearDown() {
        f.cloud.stop();
    }

    /**
     * Joins the destination and text of the last recorded SMS with a space so one assertion checks
     * both; returns null when nothing was sent.
     */
    private static String lastSms() {
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sent == null ? null : sent.getDestinationAddress() + " " + sent.getText();
    }

    @Test
    public void lockMakesThePinTheScreenPasswordAndLocksNow() throws Exception {
        f.sms("bd-1234 lock");
        // The message only gets the command service started; running it here is what applies the
        // lock.
        f.runCommandService();
        // The PIN from the message becomes the screen password and the keyguard reports locked
        // straight after.
        assertEquals("1234", shadowOf(f.dpm).getLastSetPassword());
        assertTrue(((KeyguardManager) f.app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }

    @Test
    public void helpAndLocateReplyBySms() throws Exception {
        f.login();
        f.sms("BD-1234 HELP");
        f.runCommandService();
        assertEquals(Fixture.SENDER + " Commands: HELP, LOCATE, LOCK, WIPE, SCREAM, CALLME", lastSms());

        f.sms("BD-1234 LOCATE");
        // LOCATE starts GeoLocationService instead, so the test builds it from the started intent
        // and runs one start command.
        Robolectric.buildService(GeoLocationService.class, f.started(GeoLocationService.class)).create().startCommand(0, 1);
        // Feeding a fix of 44.5, 26.1 lets the reply carry exactly those coordinates.
        f.fix(44.5, 26.1);
        assertTrue(Fixture.waitFor(() -> f.feeder().contains("geo_latitude")));
        assertTrue(lastSms().endsWith("http://maps.google.com/maps?q=44.5,26.1"));

        // with the location client's connection failed, the 5 min timeout still answers
        LocationTracker.getInstance().onConnectionFailed(null);
        f.sms("BD-1234 LOCATE");
        Robolectric.buildService(GeoLocationService.class, f.started(GeoLocationService.class)).create().startCommand(0, 1);
        // Advancing the main looper clock by five minutes fires the timeout without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(Fixture.waitFor(() -> lastSms().endsWith(f.app.getString(R.string.bd_sms_locate_null_response))));
    }

    @Test
    public void screamPlaysTheAlarmAndShowsTheMessageUntilOk() throws Exception {
        // Shadow players need media info for any source, and the create listener collects each
        // player so the one the alarm made can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Maps a file descriptor to a name plus its offset, so two data sources compare equal only
        // when their offsets match.
        DataSource.setFileDescriptorTransform((fd, offset) -> "beep.mp3@" + offset);
        f.sms("BD-1234 SCREAM");
        f.runCommandService();
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        // the player reads the sound, not the package that holds it from its start
        assertEquals(DataSource.toDataSource("beep.mp3@" + f.app.getAssets().openFd("beep.mp3").getStartOffset()), shadowOf(players.get(0)).getDataSource());
        // SCREAM also opens ShowMessageActivity; its intent is taken from the shadow and set up as
        // a real activity.
        Intent shown = shadowOf(f.app).getNextStartedActivity();
        ActivityController<ShowMessageActivity> screen = Robolectric.buildActivity(ShowMessageActivity.class, shown).setup();
        assertEquals(f.app.getString(R.string.antitheft_default_message),
                ((TextView) screen.get().findViewById(ViewIds.messageTextId)).getText().toString());
        // Still one player, so showing the message does not start a second alarm.
        assertEquals(1, players.size());
        // OK releases the player into END and finishes the screen.
        screen.get().findViewById(ViewIds.okButtonId).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void hardCodedResourceIdsKeepTheirNumbers() {
        // Compares the fixed ids in LayoutIds and ViewIds with the generated R values, so a
        // resource change that renumbers them fails here.
        assertEquals(R.layout.antitheft_show_message, LayoutIds.showMessageLayout);
        assertEquals(R.id.show_message_text, ViewIds.messageTextId);
        assertEquals(R.id.show_message_ok, ViewIds.okButtonId);
    }

    @Test
    public void wrongPinSwitchedOffSmsOrNoLicenceDoNothing() throws Exception {
        // A wrong PIN, and then the right PIN with SMS commands switched off, must both leave the
        // command service unstarted.
        f.sms("BD-4321 LOCK");
        f.manager.setSmsCommandsEnabled(false);
        f.sms("BD-1234 LOCK");
        assertNull(f.started(BDIntentService.class));

        f.cloud.stop();
        // A fixture built with false: here even the right PIN with commands enabled neither starts
        // the service nor touches the password or the keyguard.
        f = new Fixture(false);
        f.manager.setAppPassword("1234");
        f.sms("BD-1234 LOCK");
        assertNull(f.started(BDIntentService.class));
        assertNull(shadowOf(f.dpm).getLastSetPassword());
        assertFalse(((KeyguardManager) f.app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }
}
