/*
 * Drives the account screens end to end under Robolectric against a local backend server that is
 * started before each test. The covered jobs are logging in, individual and corporate sign-up,
 * password reset and change, profile load and update, and the drawer's terms, about and logout
 * items. Each test types into real views and clicks buttons. It then polls with Jobs.waitFor until
 * a toast, a finishing activity or the next started screen shows that the network answer was
 * handled. BackendServer.answerNextOnce swaps one endpoint's next reply for broken HTML or a
 * refusal, and BackendServer.stop takes the server down; tests that stop it call Jobs.startBackend
 * in a finally block. Camera and gallery results are played back by writing a small JPEG and
 * passing it to receiveResult.
 */
package com.ixlenor.caladbolgii.canondemo;

import static com.ixlenor.caladbolgii.canondemo.Jobs.next;
import static com.ixlenor.caladbolgii.canondemo.Jobs.texts;
import static com.ixlenor.caladbolgii.canondemo.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenor.caladbolgii.canondemo.Activities.ChangePasswordActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.CreateCorporateActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.CreateIndividualActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.ForgotPasswordActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.LoginActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.MainActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.SignedUpActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.TermsActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.UpdateCorporateActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.UpdateIndividualActivity;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/** The account jobs, run as a user would against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The toast is compared with equals, so this must match the login screen's text character for
     * character.
     */
    private static final String WRONG_LOGIN = "Wrong Username/Password. Please reenter your credentials and try again";

    @Before
    public void backend() throws Exception {
        // Runs before every test, so each test starts with the server up even if an earlier test
        // stopped it.
        Jobs.startBackend();
        // FileProvider keeps the roots it read in a static cache, while each test gets its own storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void logInOpensSignedInMainAndSubscribesTopics() throws Exception {
        String email = Jobs.newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishing is the sign that the success answer was handled; 15 s covers
        // the network round trip.
        assertTrue(waitFor(login::isFinishing, 15000));

        // These checks rely on Jobs.newAccount making an individual ("client-i") account with
        // password secret1 and gender Female.
        assertEquals(email, PrefUtils.getStringPreference(login, "user_name", null));
        assertEquals("secret1", PrefUtils.getStringPreference(login, "pass", null));
        assertEquals("client-i", PrefUtils.getStringPreference(login, "user_type", null));
        assertTrue(PrefUtils.getIntPreference(login, "user_id", 0) > 0);
        MainActivity main = next(login, MainActivity.class);
        assertNotNull(menu(main).findItem(R.id.nav_logout));
        // Topic subscription happens in the background after the screen opens, so it is polled
        // rather than asserted at once.
        assertTrue(waitFor(() -> FirebaseMessaging.getInstance().getTopics().contains("gender-Female"), 5000));
    }

    @Test
    public void logInTopicsOutliveTheOldInstanceId() throws Exception {
        String email = Jobs.newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        type(login, R.id.password, "secret1");
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        final String old;
        // the messaging library does its queued subscriptions before the login's thread deletes the old instance id
        synchronized (iid) {
            login.findViewById(R.id.login_button).performClick();
            assertTrue(waitFor(login::isFinishing, 15000));
            old = iid.getId();
            FirebaseMessaging.getInstance().getTopics();
        }
        // Passes once the instance id has changed and the gender topic is still listed, which
        // shows that the subscriptions made before the id was replaced were carried over.
        assertTrue(waitFor(() -> !old.equals(iid.getId()) && FirebaseMessaging.getInstance().getTopics().contains("gender-Female"), 5000));
    }

    @Test
    public void wrongPasswordShowsToastAndClearsFields() throws Exception {
        String email = Jobs.newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, email);
        type(login, R.id.password, "not-it");
        login.findViewById(R.id.login_button).performClick();
        // A refused login shows up only as a toast, so the latest toast text is polled.
        assertTrue(waitFor(() -> WRONG_LOGIN.equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("", text(login, R.id.username));
        assertEquals("", text(login, R.id.password));
        // With a false default, this check proves that sign_in was not set true by the failed
        // attempt.
        assertFalse(PrefUtils.getBooleanPreference(login, "sign_in", false));
    }

    @Test
    public void signUpPopupLeadsToBothSignUpScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // The register button opens a PopupWindow rather than an activity, so the popup is fetched
        // from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.individual_reg).performClick();
        // getNextStartedActivity removes the intent it returns, so the second click's intent is
        // read fresh below.
        assertEquals(CreateIndividualActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        popup.getContentView().findViewById(R.id.corporate_reg).performClick();
        assertEquals(CreateCorporateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        popup.getContentView().findViewById(R.id.login_pop).performClick();
        // The login_pop entry closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        String email = Jobs.newAccount();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotpass).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // an address that no account uses: no reset mail, no toast
        type(forgot, R.id.user_forgot, "nobody" + System.nanoTime() + "@example.com");
        forgot.findViewById(R.id.reset_pass).performClick();
        // Waits a fixed 1.5 s instead of polling, because success here is the absence of a toast.
        Jobs.settle(1500);
        // Zero toasts so far shows that the unknown address produced none.
        assertEquals(0, ShadowToast.shownToastCount());
        type(forgot, R.id.user_forgot, email);
        forgot.findViewById(R.id.reset_pass).performClick();
        // String.valueOf turns a missing toast into the text "null", so startsWith never throws
        // while waiting.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("A reset email has been sent"), 15000));
    }

    @Test
    public void forgotPasswordTellsOfABrokenAnswer() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.user_forgot, "someone@example.com");
        // Only the next "fp" answer is replaced by unparsable HTML, so this reset request must
        // report the failure.
        backend.BackendServer.answerNextOnce("fp", "<html>Server error</html>");
        forgot.findViewById(R.id.reset_pass).performClick();
        assertTrue(waitFor(() -> "Failed to connect to server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void individualSignUpCreatesTheAccount() throws Exception {
        // System.nanoTime makes the address unique per run, so sign-up never hits an address the
        // server already holds.
        String email = "ind" + System.nanoTime() + "@example.com";
        CreateIndividualActivity form = individualForm(email);
        // The fully filled form enables the button; the next test breaks each gating field in
        // turn.
        assertTrue(form.findViewById(R.id.register_button).isEnabled());
        form.findViewById(R.id.register_button).performClick();
        // opened peeks at the started intent instead of removing it, so next can still read it
        // afterwards.
        assertTrue(waitFor(() -> opened(form, SignedUpActivity.class), 15000));

        SignedUpActivity done = next(form, SignedUpActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains(email));
        done.findViewById(R.id.signed_up_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        // Signing in with the new account proves that the server stored the password from the
        // form.
        Jobs.signIn(email, "pw-ind1");
        assertEquals("client-i", pref("user_type"));
    }

    @Test
    public void individualSignUpChecksFieldsAndTakenEmail() throws Exception {
        String taken = Jobs.newAccount();
        CreateIndividualActivity form = individualForm(taken);
        View button = form.findViewById(R.id.register_button);
        // A mismatched confirmation disables the button as soon as the field changes.
        type(form, R.id.reg_cpassword, "pw-ind2");
        assertFalse(button.isEnabled());
        type(form, R.id.reg_cpassword, "pw-ind1");
        // Each condition is broken and then restored before the next one is broken, so exactly one
        // fails at a time.
        type(form, R.id.reg_fname, "");
        assertFalse(button.isEnabled());
        type(form, R.id.reg_fname, "Lea");
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(false);
        assertFalse(button.isEnabled());
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(true);
        assertTrue(button.isEnabled());

        button.performClick();
        // The server's error line, with its bullet, names the address that already has an account;
        // String.valueOf keeps a missing toast from throwing.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\u2022The e-mail address " + taken + " is already registered"), 15000));
        // No next screen was started, so the refused sign-up stays on the form.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void individualSignUpTellsOfBrokenAnswers() throws Exception {
        // Breaks the city list that the form fetches while it starts.
        backend.BackendServer.answerNextOnce("cities", "<html>Server error</html>");
        Robolectric.buildActivity(CreateIndividualActivity.class).setup();
        assertTrue(waitFor(() -> "Unable to retrieve cities from server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The loading dialog must be closed after the failure, not left on the screen.
        assertFalse(dialogShowing());

        CreateIndividualActivity form = individualForm("ind" + System.nanoTime() + "@example.com");
        // Breaks only the submit answer from the "cia" endpoint; the cities load normally this
        // time.
        backend.BackendServer.answerNextOnce("cia", "<html>Server error</html>");
        form.findViewById(R.id.register_button).performClick();
        assertTrue(waitFor(() -> "Failed to connect to server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(dialogShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void individualSignUpRetriesTheCitiesUnderOneLoadingDialog() throws Exception {
        CreateIndividualActivity form;
        // A stopped server makes the city request fail at the network level, which has a different
        // message from an unparsable answer.
        backend.BackendServer.stop();
        try {
            form = Robolectric.buildActivity(CreateIndividualActivity.class).setup().get();
            assertTrue(waitFor(() -> "Unable to retrieve cities from server.Check your internet connection".equals(ShadowToast.getTextOfLatestToast()), 15000));
        } finally {
            // Restarted in finally, so a failed assertion still leaves the server up for the retry
            // and for later tests.
            Jobs.startBackend();
        }
        // The form retries on its own once the server is back; a click listener on the city field
        // appears after the list loads.
        assertTrue(waitFor(() -> form.findViewById(R.id.reg_citynum).hasOnClickListeners(), 15000));
        // No dialog is left showing once the retried load has finished.
        assertFalse(dialogShowing());
    }

    @Test
    public void corporateSignUpSendsBothPhotos() throws Exception {
        String email = "corp" + System.nanoTime() + "@example.com";
        CreateCorporateActivity form = corporateForm(email);
        // Without both photos the register button stays disabled.
        assertFalse(form.findViewById(R.id.reg_button).isEnabled());

        // One photo goes through the camera path and the other through the gallery path, so both
        // result handlers run.
        takePhoto(form, R.id.imageButton);
        pickFromGallery(form, R.id.imageButton2);
        assertTrue(form.findViewById(R.id.reg_button).isEnabled());
        form.findViewById(R.id.reg_button).performClick();
        // Allows 20 s for the submit that carries both pictures.
        assertTrue(waitFor(() -> opened(form, SignedUpActivity.class), 20000));
        SignedUpActivity done = next(form, SignedUpActivity.class);
        assertTrue(texts(done.getWindow().getDecorView()).contains(email));

        // Logs in directly through the "ln" endpoint with fields n and d, which checks the stored
        // account type without the login screen.
        JSONObject answer = Jobs.post("/ws/ln", "n", email, "d", "pw-corp1");
        assertEquals("client-c", answer.getJSONObject("DATA").getString("user_type"));
    }

    @Test
    public void corporateSignUpTellsOfBrokenAnswersAndAnUnreadablePicture() throws Exception {
        backend.BackendServer.answerNextOnce("cities", "<html>Server error</html>");
        Robolectric.buildActivity(CreateCorporateActivity.class).setup();
        assertTrue(waitFor(() -> "Unable to retrieve cities from server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(dialogShowing());

        CreateCorporateActivity form = corporateForm("corp" + System.nanoTime() + "@example.com");
        takePhoto(form, R.id.imageButton);
        // a gallery answer whose picture can't be read
        choose(form, R.id.imageButton2, 1);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        // The content Uri points at nothing that can be opened, so the screen's read fails and it
        // shows its error toast.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/picture.jpg")));
        assertEquals("Error. Please try again", ShadowToast.getTextOfLatestToast());
        // The failed read leaves the second photo unset, so the button stays disabled.
        assertFalse(form.findViewById(R.id.reg_button).isEnabled());

        // A readable gallery pick completes the form, so the broken submit answer can be tested.
        pickFromGallery(form, R.id.imageButton2);
        backend.BackendServer.answerNextOnce("cca", "<html>Server error</html>");
        form.findViewById(R.id.reg_button).performClick();
        assertTrue(waitFor(() -> "Failed to connect to server please try again".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(dialogShowing());
        assertFalse(opened(form, SignedUpActivity.class));
    }

    @Test
    public void individualProfileIsLoadedChangedAndReadBack() throws Exception {
        // Jobs.signedIn creates and signs in an individual account and returns its e-mail.
        Jobs.signedIn();
        UpdateIndividualActivity profile = openFromDrawer(R.id.nav_profile, UpdateIndividualActivity.class);
        // The profile loads in the background, so the first name is polled; the expected values
        // come from the account that Jobs creates.
        assertTrue(waitFor(() -> "Ana".equals(text(profile, R.id.reg_fname)), 15000));
        assertEquals("Female", ((Spinner) profile.findViewById(R.id.reg_gender)).getSelectedItem().toString());
        type(profile, R.id.reg_fname, "Marisol");
        type(profile, R.id.reg_address, "12 Mabini St");
        profile.findViewById(R.id.reg_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the saved date reads 1990-05-17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update button enables once the picked date reaches the form, which can lag behind
        // the click.
        assertTrue(waitFor(() -> profile.findViewById(R.id.update_button).isEnabled(), 2000));
        profile.findViewById(R.id.update_button).performClick();
        assertTrue(waitFor(() -> opened(profile, MainActivity.class), 15000));
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());

        // A new screen reloads from the server, so these values prove they were saved and not just
        // kept in the views.
        UpdateIndividualActivity again = Robolectric.buildActivity(UpdateIndividualActivity.class).setup().get();
        assertTrue(waitFor(() -> "Marisol".equals(text(again, R.id.reg_fname)), 15000));
        assertEquals("1990-05-17", text(again, R.id.reg_birthday));
        assertEquals("12 Mabini St", text(again, R.id.reg_address));
    }

    @Test
    public void corporateProfileIsLoadedChangedAndReadBack() throws Exception {
        String email = "corpup" + System.nanoTime() + "@example.com";
        // Creates the corporate account directly through the "cca" endpoint with fixed short
        // strings in both image fields, so no photo flow is needed.
        JSONObject made = Jobs.post("/ws/cca", "first_name", "Jo", "last_name", "Cruz", "email", email, "mobile_no", "0918",
                "city", "1", "company", "Cruz Trading", "industry", industries()[1],
                "company_id", "/9j/4AAQ", "business_permit", "/9j/4AAQ", "password", "pw-corp1");
        // The whole answer is the failure message, so a refusal shows its reason.
        assertEquals(made.toString(), "SUCCESS", made.getString("RESULT"));
        Jobs.signIn(email, "pw-corp1");
        UpdateCorporateActivity profile = openFromDrawer(R.id.nav_profile, UpdateCorporateActivity.class);
        assertTrue(waitFor(() -> "Cruz Trading".equals(text(profile, R.id.reg_company)), 15000));
        // The stored industry is the second entry of the app's industry array, and the spinner
        // must select it from the loaded profile.
        assertEquals(industries()[1], ((Spinner) profile.findViewById(R.id.reg_industry)).getSelectedItem().toString());
        type(profile, R.id.reg_company, "Cruz Imaging");
        // Only one photo is replaced, and the update must still succeed.
        takePhoto(profile, R.id.imageButton);
        profile.findViewById(R.id.update_corp_button).performClick();
        assertTrue(waitFor(() -> opened(profile, MainActivity.class), 20000));

        UpdateCorporateActivity again = Robolectric.buildActivity(UpdateCorporateActivity.class).setup().get();
        assertTrue(waitFor(() -> "Cruz Imaging".equals(text(again, R.id.reg_company)), 15000));
    }

    @Test
    public void individualProfileTakesBrokenAnswers() throws Exception {
        Jobs.signedIn();
        // the profile is not JSON: no crash, the loading dialog goes, the failure shows
        backend.BackendServer.answerNextOnce("gui", "<html>Server error</html>");
        Robolectric.buildActivity(UpdateIndividualActivity.class).setup();
        assertTrue(waitFor(() -> !dialogShowing() && "Error retrieving".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // the update's answer is not JSON
        UpdateIndividualActivity profile = Robolectric.buildActivity(UpdateIndividualActivity.class).setup().get();
        assertTrue(waitFor(() -> "Ana".equals(text(profile, R.id.reg_fname)), 15000));
        type(profile, R.id.reg_address, "12 Mabini St");
        // The birthday is typed directly, so the form is complete without the date picker.
        type(profile, R.id.reg_birthday, "1990-05-17");
        // Breaks only the update's "uip" answer; the profile load above has already finished.
        backend.BackendServer.answerNextOnce("uip", "<html>Server error</html>");
        profile.findViewById(R.id.update_button).performClick();
        assertTrue(waitFor(() -> !dialogShowing() && "Error connecting. Please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Runs the four city failures on this screen, with this screen's own wording for a server
        // that is down.
        brokenCities(UpdateIndividualActivity.class, "Network Error. Please check your internet connection and try again.");
    }

    @Test
    public void individualEditsSurviveAReturnToTheScreen() throws Exception {
        Jobs.signedIn();
        ActivityController<UpdateIndividualActivity> screen = Robolectric.buildActivity(UpdateIndividualActivity.class).setup();
        UpdateIndividualActivity profile = screen.get();
        assertTrue(waitFor(() -> "Ana".equals(text(profile, R.id.reg_fname)), 15000));
        type(profile, R.id.reg_fname, "Marisol");
        // off to the store finder and back
        profile.findViewById(R.id.store_locator).performClick();
        // Moves the same activity instance through leaving and returning instead of recreating it.
        screen.pause().stop().restart().resume();
        // Gives any reload started on resume time to overwrite the field, so the edit is really
        // tested for survival.
        Jobs.settle(2000);
        assertEquals("Marisol", text(profile, R.id.reg_fname));
    }

    @Test
    public void corporateProfileTakesBrokenAnswers() throws Exception {
        corporateSignedIn();
        // the profile is not JSON: no crash, the loading dialog goes, the failure shows
        backend.BackendServer.answerNextOnce("gui", "<html>Server error</html>");
        Robolectric.buildActivity(UpdateCorporateActivity.class).setup();
        assertTrue(waitFor(() -> !dialogShowing() && "Error retrieving".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // the update's answer is not JSON
        UpdateCorporateActivity profile = Robolectric.buildActivity(UpdateCorporateActivity.class).setup().get();
        assertTrue(waitFor(() -> "Cruz Trading".equals(text(profile, R.id.reg_company)), 15000));
        backend.BackendServer.answerNextOnce("ucp", "<html>Server error</html>");
        profile.findViewById(R.id.update_corp_button).performClick();
        assertTrue(waitFor(() -> !dialogShowing() && "Failed to connect to server please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The corporate screen uses a different message for a server that is down than the
        // individual one does.
        brokenCities(UpdateCorporateActivity.class, "Failed to connect to server please try again");
    }

    @Test
    public void corporateEditsSurviveAPhotoTaken() throws Exception {
        corporateSignedIn();
        ActivityController<UpdateCorporateActivity> screen = Robolectric.buildActivity(UpdateCorporateActivity.class).setup();
        UpdateCorporateActivity profile = screen.get();
        assertTrue(waitFor(() -> "Cruz Trading".equals(text(profile, R.id.reg_company)), 15000));
        assertTrue(profile.findViewById(R.id.update_corp_button).isEnabled());
        type(profile, R.id.reg_company, "Cruz Imaging");
        // the camera app covers the screen, then returns its photo
        screen.pause().stop();
        takePhoto(profile, R.id.imageButton);
        screen.restart().resume();
        // Lets any reload started on resume finish before the edited company name is read.
        Jobs.settle(2000);
        assertEquals("Cruz Imaging", text(profile, R.id.reg_company));
        // delete1 is visible once the first photo slot holds a picture.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.delete1).getVisibility());
    }

    @Test
    public void corporateProfileSendsNoDeletedOrUnreadablePhoto() throws Exception {
        corporateSignedIn();
        UpdateCorporateActivity profile = Robolectric.buildActivity(UpdateCorporateActivity.class).setup().get();
        assertTrue(waitFor(() -> "Cruz Trading".equals(text(profile, R.id.reg_company)), 15000));
        // a photo sent with a refused update, then deleted
        takePhoto(profile, R.id.imageButton);
        // A FAILED answer's MESSAGE is shown as the toast text.
        backend.BackendServer.answerNextOnce("ucp", "{\"RESULT\":\"FAILED\",\"MESSAGE\":\"Try again later\"}");
        profile.findViewById(R.id.update_corp_button).performClick();
        assertTrue(waitFor(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Deletes the photo that the refused update had carried.
        profile.findViewById(R.id.delete1).performClick();
        // a gallery pick that can't be read leaves the slot empty
        choose(profile, R.id.imageButton2, 1);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/pictures/1")));
        // The second slot's delete control stays hidden, which shows that no picture was set.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.delete).getVisibility());

        profile.findViewById(R.id.update_corp_button).performClick();
        assertTrue(waitFor(() -> opened(profile, MainActivity.class), 15000));
        // Read by reflection after the successful update: neither the deleted photo nor the
        // unreadable one leaves encoded data behind.
        assertNull(ReflectionHelpers.getField(profile, "bus_permitb64"));
        assertNull(ReflectionHelpers.getField(profile, "company_idb64"));
    }

    @Test
    public void changePasswordLogsInAgainWithTheNewOne() throws Exception {
        String email = Jobs.signedIn();
        ChangePasswordActivity change = openFromDrawer(R.id.nav_changepass, ChangePasswordActivity.class);
        changePassword(change, "secret1", "secret2", "secret2");
        assertTrue(waitFor(change::isFinishing, 15000));
        // The new password is saved to preferences by the time the screen is finishing.
        assertEquals("secret2", PrefUtils.getStringPreference(change, "pass", null));

        // The change opens the login screen, which signs in again by itself with the saved
        // credentials and then opens MainActivity.
        LoginActivity relogin = next(change, LoginActivity.class);
        assertTrue(waitFor(() -> PrefUtils.getBooleanPreference(relogin, "sign_in", false), 15000));
        next(relogin, MainActivity.class);
        // The old password must no longer log in on the server.
        assertFalse("SUCCESS".equals(Jobs.post("/ws/ln", "n", email, "d", "secret1").getString("RESULT")));
    }

    @Test
    public void changePasswordShowsServerRefusals() throws Exception {
        Jobs.signedIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each refusal is awaited as a toast after the click.
        changePassword(change, "not-it", "secret2", "secret2");
        assertTrue(waitFor(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()), 15000));
        changePassword(change, "secret1", "secret2", "secret3");
        assertTrue(waitFor(() -> "The new passwords do not match".equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Refusals keep the screen open and leave the saved password unchanged.
        assertFalse(change.isFinishing());
        assertEquals("secret1", pref("pass"));
    }

    @Test
    public void termsAboutAndLogOutFromTheDrawer() throws Exception {
        Jobs.signedIn();
        TermsActivity terms = openFromDrawer(R.id.nav_terms, TermsActivity.class);
        // The terms screen loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/terms.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_terms)).getLastLoadedUrl());

        MainActivity main = signedInMain();
        // performIdentifierAction fires the item as if it were tapped, without opening the drawer.
        menu(main).performIdentifierAction(R.id.nav_about, 0);
        PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Version 1.0", ((TextView) about.getContentView().findViewById(R.id.textView8)).getText().toString());

        menu(main).performIdentifierAction(R.id.nav_logout, 0);
        // The true default makes this check fail unless logout stored false.
        assertFalse(PrefUtils.getBooleanPreference(main, "sign_in", true));
        // The -1 default tells a stored zero apart from a missing key.
        assertEquals(0, (int) PrefUtils.getIntPreference(main, "user_id", -1));
        // Logout restarts MainActivity, whose menu then offers login instead of logout.
        MainActivity signedOut = next(main, MainActivity.class);
        assertNotNull(menu(signedOut).findItem(R.id.nav_login));
        assertNull(menu(signedOut).findItem(R.id.nav_logout));
    }

    // --- helpers ---

    /** A new corporate account, Cruz Trading, signed in. */
    private static void corporateSignedIn() throws Exception {
        // Uses a unique e-mail on each call, so repeated calls never clash on the server.
        String email = "corpup" + System.nanoTime() + "@example.com";
        JSONObject made = Jobs.post("/ws/cca", "first_name", "Jo", "last_name", "Cruz", "email", email, "mobile_no", "0918",
                "city", "1", "company", "Cruz Trading", "industry", industries()[1],
                "company_id", "/9j/4AAQ", "business_permit", "/9j/4AAQ", "password", "pw-corp1");
        assertEquals(made.toString(), "SUCCESS", made.getString("RESULT"));
        Jobs.signIn(email, "pw-corp1");
    }

    /**
     * Every field is valid and both boxes are ticked, so the register button is enabled; tests
     * break fields from this state.
     */
    private static CreateIndividualActivity individualForm(String email) {
        CreateIndividualActivity form = Robolectric.buildActivity(CreateIndividualActivity.class).setup().get();
        pickCity(form, R.id.reg_citynum);
        type(form, R.id.reg_fname, "Lea");
        type(form, R.id.reg_lname, "Santos");
        type(form, R.id.reg_email, email);
        type(form, R.id.reg_mobile, "09171112222");
        type(form, R.id.reg_password, "pw-ind1");
        type(form, R.id.reg_cpassword, "pw-ind1");
        ((CheckBox) form.findViewById(R.id.comms)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.terms)).setChecked(true);
        return form;
    }

    /** A corporate sign-up form filled but for its two photos. */
    private static CreateCorporateActivity corporateForm(String email) {
        CreateCorporateActivity form = Robolectric.buildActivity(CreateCorporateActivity.class).setup().get();
        pickCity(form, R.id.reg_city);
        type(form, R.id.reg_fname, "Jo");
        type(form, R.id.reg_lname, "Cruz");
        type(form, R.id.reg_email, email);
        type(form, R.id.reg_mobile, "09181234567");
        type(form, R.id.reg_company, "Cruz Trading");
        type(form, R.id.reg_password, "pw-corp1");
        type(form, R.id.reg_cpassword, "pw-corp1");
        ((CheckBox) form.findViewById(R.id.comms1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.terms1)).setChecked(true);
        return form;
    }

    /** Waits for the cities, opens the picker and taps its first row. */
    private static void pickCity(Activity form, int field) {
        // Fails the test at once if no picker list came back.
        ListView list = Jobs.cityPicker(form.findViewById(field));
        assertNotNull(list);
        // The adapter builds row 0 directly, so its label can be compared with what the field
        // shows after the click.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertEquals(((TextView) row.findViewById(R.id.lbl_name)).getText().toString(), text(form, field));
    }

    /** Taps the photo, picks "Take Photo", and plays the camera app: a JPEG written to EXTRA_OUTPUT. */
    private static void takePhoto(Activity form, int image) throws Exception {
        choose(form, image, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the JPEG where the camera app would, to the file returned by the screen's
        // createImageFile, which is reached by reflection.
        try (OutputStream stream = new FileOutputStream((File) ReflectionHelpers.callInstanceMethod(form, "createImageFile"))) {
            jpeg(stream);
        }
        // A null data intent is what a camera returns after saving to EXTRA_OUTPUT, so the screen
        // must read the file itself.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Taps the photo, picks "Choose from Library", and answers with a file Uri of a JPEG. */
    private static void pickFromGallery(Activity form, int image) throws Exception {
        choose(form, image, 1);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A unique cache file per call keeps repeated picks from overwriting each other.
        File picked = new File(form.getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
        try (OutputStream stream = new FileOutputStream(picked)) {
            jpeg(stream);
        }
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Whether the screen last started from this one is the given one (the camera and gallery intents name none). */
    private static boolean opened(Activity from, Class<?> screen) {
        // peek leaves the intent queued, unlike getNextStartedActivity; the component checks
        // reject camera and gallery intents, which name no class.
        Intent started = shadowOf(from).peekNextStartedActivity();
        return started != null && started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName());
    }

    /**
     * Taps the photo and picks the option by position: 0 is Take Photo and 1 is Choose from
     * Library, as takePhoto and pickFromGallery use them.
     */
    private static void choose(Activity form, int image, int item) {
        form.findViewById(image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    /** The cities are not JSON, refused, without their list, or the server is down: each closes the loading dialog, and all but the missing list say so. */
    private static void brokenCities(Class<? extends Activity> screen, String networkMessage) throws Exception {
        // answers and told are parallel arrays: a null answer means the server is stopped, and a
        // null message means only the dialog's closing is awaited.
        String[] answers = {"<html>Server error</html>", "{\"RESULT\":\"FAILED\",\"MESSAGE\":\"Busy\"}", "{\"RESULT\":\"SUCCESS\"}", null};
        String[] told = {"Unable to retrieve cities from server please try again", "Unable to retrieve cities from server please try again",
                null, networkMessage};
        try {
            for (int i = 0; i < answers.length; i++) {
                // Cleared each round, so a toast from an earlier round cannot satisfy this one.
                ShadowToast.reset();
                if (answers[i] != null) {
                    backend.BackendServer.answerNextOnce("cities", answers[i]);
                } else {
                    backend.BackendServer.stop();
                }
                Robolectric.buildActivity(screen).setup();
                String message = told[i];
                // told[i] is copied to a local because the lambda cannot capture the changing loop
                // index; the answer text is the assertion message, so a failure names its round.
                assertTrue(answers[i], waitFor(() -> !dialogShowing() && (message == null || message.equals(ShadowToast.getTextOfLatestToast())), 15000));
            }
        } finally {
            Jobs.startBackend();
        }
    }

    /** Whether a dialog (a loading one) is still on the screen. */
    private static boolean dialogShowing() {
        // Scans every dialog shown during the test, so any one still showing counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    private static void jpeg(OutputStream stream) {
        // A small 40 by 30 bitmap compressed at quality 90 gives a real, decodable JPEG quickly.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream);
    }

    private static void changePassword(ChangePasswordActivity change, String old, String fresh, String confirm) {
        type(change, R.id.old_password, old);
        type(change, R.id.new_password, fresh);
        type(change, R.id.confirm_password, confirm);
        change.findViewById(R.id.change_pass_button).performClick();
    }

    /** The signed-in home screen, its tour already seen. */
    private static MainActivity signedInMain() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Setting first_time true in the app's preference file makes MainActivity skip its tour.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putBoolean("first_time", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a drawer item of the signed-in home screen and builds the screen it opens. */
    private static <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        MainActivity main = signedInMain();
        // performIdentifierAction returns false when no item handles the id, which fails the test
        // early.
        assertTrue(menu(main).performIdentifierAction(item, 0));
        return next(main, screen);
    }

    private static android.view.Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static String[] industries() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.industry_arrays);
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String pref(String key) {
        // Reads the same application preferences that the screens write through PrefUtils.
        return PrefUtils.getStringPreference(RuntimeEnvironment.getApplication(), key, null);
    }
}
