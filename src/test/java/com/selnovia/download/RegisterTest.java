/*
 * Tests RegisterActivity under Robolectric. fill builds a fresh screen, types the four fields and
 * presses register. Results are read from the services and activities the Application records,
 * from PreferenceHelper values, from toasts and dialogs, and from the BackendServer. sim sets the
 * telephony state that the country-code field reads when a screen is created, so it must be called
 * before building the activity it should affect. Static fields on RegisterActivity and
 * LoginActivity hold state between screens and are reset before each test.
 */
package com.selnovia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import stubserver.BackendServer;

/** Register against the backend stand-in, or skip; the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Static flags keep their value across activities, so they are reset to false here to give
        // every test the same starting point.
        RegisterActivity.skip_checker = false;
        LoginActivity.isLoginRegistered = false;
        app = RuntimeEnvironment.getApplication();
        backend = TestHost.backend();
        TestHost.host(app);
        // Each test starts with a ready SIM from India, which is what makes the country code "+91"
        // in the other tests.
        sim(TelephonyManager.SIM_STATE_READY, "in");
    }

    private void sim(int state, String iso) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Affects only activities built afterwards, since the code field is filled when a screen
        // is created.
        shadowOf(tm).setSimState(state);
        shadowOf(tm).setSimCountryIso(iso);
    }

    private static RegisterActivity fill(String number, String email, String password, String name) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The fields are written directly, bypassing typing, before the register button is
        // clicked.
        register.txtNumber.setText(number);
        register.txtEmail.setText(email);
        register.txtPassword.setText(password);
        register.txtName.setText(name);
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    @Test
    public void registrationStoresTheProfileAndTheNameEditedOnThePictureScreenReachesTheMainScreen() throws Exception {
        fill("9820000001", "asha@mail.example", "secret12", "Asha");
        // Registration starts a service; Robolectric only records it, so the test runs
        // GCMIntentService itself with that intent.
        Intent gcm = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
        TestHost.waitFor(() -> "registerSuccess".equals(PreferenceHelper.getREGISTER_FLAG_STATUS(app)), 10000);

        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Asha", edit.getStringExtra("name"));
        assertEquals(PreferenceHelper.getUSER_IMAGE(app), edit.getStringExtra("imgPath"));
        // The stored number is the country code without "+" followed by the typed number: 91 and
        // 9820000001 give 919820000001.
        assertEquals("919820000001", PreferenceHelper.getNUMBER_FOR_RESIDEMENU_UPLOAD(app));
        // The backend must hold the same GCM id the service saved locally.
        assertEquals(GCMIntentService.loadFile(), backend.gcmIdOf("919820000001"));
        assertEquals(View.INVISIBLE, RegisterActivity.register_ProgressWheel.getVisibility());

        ImageEditActivity picture = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        final View next = picture.findViewById(R.id.bt_Edit_continue);
        TestHost.waitFor(() -> next.getVisibility() == View.VISIBLE, 10000);
        // Taking the path first lets the wait below detect the new upload that follows the name
        // change.
        final String registered = PreferenceHelper.getUSER_IMAGE(app);
        ((EditText) picture.findViewById(R.id.txtEditName)).setText("Asha Rao");
        next.performClick();
        TestHost.waitFor(() -> !registered.equals(PreferenceHelper.getUSER_IMAGE(app)), 10000);

        // The picture screen then starts the main screen, whose header must show the edited name.
        Intent mainIntent = shadowOf(picture).getNextStartedActivity();
        MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class, mainIntent).setup().get();
        assertEquals("Asha Rao", ((TextView) main.findViewById(R.id.name_resideMenu)).getText().toString());
    }

    @Test
    public void skipOpensTheMainScreenWhereRecommendAsksToRegister() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.btn_skip).performClick();
        // The skip confirmation's OK button sets the skip flag and leads to the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dilog_forgot_ok_button).performClick();
        assertTrue(PreferenceHelper.getSKIP_FLAG_STATUS(app));

        Intent mainIntent = shadowOf(register).getNextStartedActivity();
        MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class, mainIntent).setup().get();
        // A skipped user cannot touch the side-menu picture.
        assertFalse(main.findViewById(R.id.profile_resideMenu).isEnabled());
        ListView menu = (ListView) main.findViewById(R.id.side_menu_list);
        // Position 1 of the side menu is Recommend; the row view is built from the adapter so the
        // click has a view to pass.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        shadowOf(main.getMainLooper()).idle();
        // This dialog is the support-library AlertDialog, so it is read through its own class and
        // the standard message id.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.skip_recommend_option),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Accepting the recommendation sends the skipped user back to RegisterActivity.
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldBadEmailShortPasswordAndOutOfRangeNumberAreRefused() {
        // A name of only a space counts as an empty field and brings up the empty-check dialog.
        fill("9876543210", "asha@mail.example", "secret12", " ");
        assertEquals(app.getString(R.string.emptycheckdialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An email without "@" and a six-character password are both refused in one attempt, and
        // both fields are cleared.
        RegisterActivity register = fill("9876543210", "asha.mail.example", "secret", "Asha");
        assertTrue(ShadowToast.showedToast("Invalid Email"));
        assertTrue(ShadowToast.showedToast("Password too short"));
        assertEquals("", register.txtEmail.getText().toString());
        assertEquals("", register.txtPassword.getText().toString());
        // No service start means the refused form never reached registration.
        assertNull(shadowOf(app).getNextStartedService());

        // A two-digit number is refused and the progress wheel stays hidden.
        fill("12", "asha@mail.example", "secret1", "Asha");
        assertTrue(ShadowToast.showedToast("Number is too Short"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.INVISIBLE, RegisterActivity.register_ProgressWheel.getVisibility());

        // A seven-character password passes where six did not, and the stored phone number gets
        // the 91 prefix without "+".
        fill("9876543210", "asha@mail.example", "secret1", "Asha");
        assertEquals("919876543210", PreferenceHelper.getPHONE_WITH_CODE(app));
    }

    @Test
    public void countryCodeComesFromTheSimOrIsTyped() {
        RegisterActivity withSim = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("+91", withSim.txtCcode.getText().toString());
        // A code known from the SIM is locked against editing.
        assertFalse(withSim.txtCcode.isEnabled());

        // An empty country ISO, or an absent SIM even with an ISO set, leaves just "+" for the
        // user to complete.
        sim(TelephonyManager.SIM_STATE_READY, "");
        EditText unknown = Robolectric.buildActivity(RegisterActivity.class).setup().get().txtCcode;
        sim(TelephonyManager.SIM_STATE_ABSENT, "gb");
        EditText noSim = Robolectric.buildActivity(RegisterActivity.class).setup().get().txtCcode;
        for (EditText code : new EditText[] {unknown, noSim}) {
            assertEquals("+", code.getText().toString());
            assertTrue(code.isEnabled());
        }

        withSim.code = "+44";
        // getNameFromCCode maps the code field to an upper-case ISO country, and to an empty
        // string for an unknown code.
        assertEquals("GB", withSim.getNameFromCCode());
        withSim.code = "+999";
        assertEquals("", withSim.getNameFromCCode());
    }

    @Test
    public void numberConcatKeepsSixToFifteenDigits() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.code = "+91";
        // With code +91 the accepted local lengths run from 4 to 13 digits, so 91 plus 4 digits is
        // 6 and 91 plus 13 digits is 15.
        String[][] cases = {
                {"1234", "911234"},
                {"1234567890123", "911234567890123"},
                {"123", ""},
                {"12345678901234", ""},
        };
        for (String[] c : cases) {
            // Both num and the text field are set, so the case holds whichever of the two
            // numberConcat reads.
            register.num = c[0];
            register.txtNumber.setText(c[0]);
            assertEquals(c[0], c[1], register.numberConcat());
            // A refused number also empties the field, while an accepted one is left as typed.
            assertEquals(c[1].isEmpty() ? "" : c[0], register.txtNumber.getText().toString());
        }
        // The 3-digit case produces the too-short toast and the 14-digit case the too-long one.
        assertTrue(ShadowToast.showedToast("Number is too Short"));
        assertTrue(ShadowToast.showedToast("Number is too long"));
    }
}
