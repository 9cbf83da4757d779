/*
 * Robolectric tests of LoginActivity against a local backend. Users are added to the backend, the
 * form is filled and its button clicked, and the tests then wait for the started activity, toasts,
 * dialogs or backend state. GCM registration is played out by picking up the service start the app
 * records and running GCMIntentService with that intent, after which the main screen is started.
 * The SIM is set ready with country in, which the code field shows as +91.
 */
package com.selnovia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/** Log in (with and without a stored GCM id, and the id replace), forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TestHost supplies the backend and points the app at it.
        backend = TestHost.backend();
        TestHost.host(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimCountryIso("in");
    }

    /**
     * The number is typed without the country code; the stored users carry 91 in front.
     */
    private static LoginActivity logIn(String number, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.txtLoginNumber.setText(number);
        login.txtLoginPassword.setText(password);
        login.loginButton.performClick();
        return login;
    }

    /**
     * Polls the callable for up to 10 s until it gives a non-null intent; the one-element array
     * carries the value out of the lambda.
     */
    private static Intent await(final Callable<Intent> next) throws Exception {
        final Intent[] got = new Intent[1];
        TestHost.waitFor(() -> (got[0] = next.call()) != null, 10000);
        return got[0];
    }

    /** The next recorded start of GCMIntentService (a GCM registration asked for), or null. */
    private Intent nextGcmStart() {
        Intent started;
        // Drains the recorded service starts, dropping any that are not GCMIntentService, so a
        // later call sees only starts made after this one.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** Plays Google's part: the registration the app asked for reaches GCMIntentService. */
    private Intent registerWithGcmThenAwaitMain(final Activity login) throws Exception {
        Intent registration = await(this::nextGcmStart);
        // Running the service with the intent the app sent completes the registration, after which
        // the login screen starts the next activity.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 x 40 RGB image, all black because no pixel is set, encoded as JPEG for the user's
        // profile picture.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void newPhoneGetsItsGcmIdReplacedThenLogsInWithTheStoredIdOrSwitchesAccount() throws Exception {
        backend.addUser("Ravi", "919820000011", "ravi@mail.example", "secret12", "id-of-old-phone");
        backend.setImage("919820000011", jpeg());
        backend.addUser("Mira", "919820000012", "mira@mail.example", "secret34", "id-of-miras-phone");

        // No stored id: "false"/"false" -> GCM registration -> replace -> main screen.
        assertNull(GCMIntentService.loadFile());
        LoginActivity login = logIn("9820000011", "secret12");
        Intent mainIntent = registerWithGcmThenAwaitMain(login);
        String phoneId = GCMIntentService.loadFile();
        // The id registered on this phone was sent to the backend in place of the old one.
        assertEquals(phoneId, backend.gcmIdOf("919820000011"));
        assertEquals("loginSuccess", PreferenceHelper.getLOGIN_FLAG_STATUS(app));
        assertEquals("registerSuccess", PreferenceHelper.getREGISTER_FLAG_STATUS(app));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_pgbrdownload).getVisibility());

        final MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class, mainIntent).setup().get();
        // The profile entry is enabled once the main screen has loaded the user's details.
        TestHost.waitFor(() -> main.findViewById(R.id.profile_resideMenu).isEnabled(), 10000);
        assertEquals("Ravi", ((TextView) main.findViewById(R.id.name_resideMenu)).getText().toString());

        // The stored id is the server's: "true"/"true" -> main screen, no new registration.
        LoginActivity again = logIn("9820000011", "secret12");
        Intent direct = await(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(MainActivity_Residing_Menu.class.getName(), direct.getComponent().getClassName());
        // No registration was asked for on this login.
        assertNull(nextGcmStart());

        // Another account on this phone: the stored id is not its id -> replace.
        LoginActivity other = logIn("9820000012", "secret34");
        registerWithGcmThenAwaitMain(other);
        // The second account gets a new id, which the backend now stores for it, and the side-menu
        // name is updated.
        assertNotEquals(phoneId, GCMIntentService.loadFile());
        assertEquals(GCMIntentService.loadFile(), backend.gcmIdOf("919820000012"));
        assertEquals("Mira", PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(app));
    }

    @Test
    public void wrongPasswordEmptyFieldOrOutOfRangeNumberIsRefused() throws Exception {
        backend.addUser("Tara", "919820000013", "tara@mail.example", "secret56", "id-of-taras-phone");
        LoginActivity login = logIn("9820000013", "wrong-password");
        // A wrong password shows the toast, hides the wheel and animates the field group; nothing
        // is started and the backend's id is unchanged.
        TestHost.waitFor(() -> ShadowToast.showedToast("Incorrect Login!!!"), 10000);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_pgbrdownload).getVisibility());
        assertFalse(shadowOf((View) login.findViewById(R.id.editTextLinear)).getAnimations().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(nextGcmStart());
        assertEquals("id-of-taras-phone", backend.gcmIdOf("919820000013"));

        // An empty password is answered with an alert dialog.
        logIn("9820000013", "");
        assertEquals(app.getString(R.string.emptycheckdialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        LoginActivity tooShort = logIn("12", "secret56");
        // Two digits is too short, and the stored phone with code keeps the value from the earlier
        // attempt.
        assertTrue(ShadowToast.showedToast("Number is too Short"));
        assertEquals(View.INVISIBLE, tooShort.findViewById(R.id.login_pgbrdownload).getVisibility());
        assertEquals("919820000013", PreferenceHelper.getPHONE_WITH_CODE(app));
    }

    /** Logs in against the URL and returns the toast shown when the progress wheel stops. */
    private static String failedLogin(String url) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Overrides the URL the activity posts the credentials to.
        login.url_to_sendcredentials_login = url;
        login.txtLoginNumber.setText("9820000015");
        login.txtLoginPassword.setText("secret90");
        login.loginButton.performClick();
        View wheel = login.findViewById(R.id.login_pgbrdownload);
        // Waits up to 15 s for the wheel to stop, then returns the latest toast.
        TestHost.waitFor(() -> wheel.getVisibility() == View.INVISIBLE, 15000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aServerErrorOrAServerThatNeverAnswersStopsTheWheelWithAMessage() throws Exception {
        // api.example names no reachable server, so the request fails and the generic error string
        // is shown.
        assertEquals(app.getString(R.string.Unexpectederroroccurred),
                failedLogin("https://api.example/urlshare/mobnosuchpage.php"));
        // Port 0 picks a free port. The socket queues connections in its backlog of one but never
        // reads or replies, so the login times out; try-with-resources closes it afterwards.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertEquals("Network Timeout Error, Please try again.",
                    failedLogin("http://localhost:" + silent.getLocalPort() + "/"));
        }
    }

    @Test
    public void numberConcatKeepsSixToThirteenDigitsAndTheCodeNamesTheCountry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("+91", login.txtLoginCode.getText().toString());
        assertFalse(login.txtLoginCode.isEnabled());
        login.codeLogin = "+91";
        // Each case pairs a local number with the expected result: 91 plus 4 digits makes 6 and 91
        // plus 11 makes 13, both kept, while 3 and 12 digits give 5 and 14 and return an empty
        // string.
        String[][] cases = {{"1234", "911234"}, {"12345678901", "9112345678901"}, {"123", ""}, {"123456789012", ""}};
        for (String[] c : cases) {
            login.numLogin = c[0];
            // c[0] is the failure message, naming the case that failed.
            assertEquals(c[0], c[1], login.numberConcat());
        }
        assertEquals("IN", login.getNameFromCCodeLogin());
        login.codeLogin = "+7";
        // The code field's text, not the SIM, decides the name: +7 gives RU.
        assertEquals("RU", login.getNameFromCCodeLogin());
    }

    @Test
    public void forgotPasswordSendsTheEmailToTheServerAndShakesWhenBlank() throws Exception {
        backend.addUser("Uma", "919820000014", "uma@mail.example", "secret78", "id-of-umas-phone");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgot_password.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = (EditText) dialog.findViewById(R.id.dilog_forgot_edittext);

        // Spaces alone count as blank: the dialog stays open and its parent is animated.
        email.setText("  ");
        dialog.findViewById(R.id.dilog_forgot_ok_button).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((View) dialog.findViewById(R.id.forgot_pswd_parent)).getAnimations().isEmpty());

        email.setText(" uma@mail.example ");
        // The spaces around the address are trimmed before sending, and the dialog closes.
        dialog.findViewById(R.id.dilog_forgot_ok_button).performClick();
        assertFalse(dialog.isShowing());
        TestHost.waitFor(() -> backend.recoveryRequests().contains("uma@mail.example"), 10000);
    }
}
