package com.ixlenor.caladbolgii.canondemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixlenor.caladbolgii.canondemo.Activities.BarcodeCaptureActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.LoginActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.PurchaseSummaryActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RegisterPurchaseActivity;
import com.ixlenor.caladbolgii.canondemo.Activities.RegistrationCompleteActivity;
import com.ixlenor.caladbolgii.canondemo.Parsers.ProductModelJSONParser;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /** FileProvider keeps the storage roots of the first test's files dir; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        // The cache is replaced with an empty map before every test, so the next FileProvider URI
        // is built from the current test's directories.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Register a purchase: QR and serial scanned, store, date, amount, proof photo; Add queues it. */
    @Test
    public void registerPurchaseJoinsThePendingQueue() throws Exception {
        // The sign-in leaves the new account's user_id in the preferences, where the pending() and
        // queue() helpers read it.
        Jobs.signedIn();
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        // The encoded link ends in 1234564, which passes checkMod7 (see qrCheckDigit), and the
        // field is expected to hold only those trailing digits.
        scan(a, R.id.qr_img, code("https://registration.example/r/1234564", BarcodeFormat.QR_CODE));
        assertEquals("1234564", text(a, R.id.qr_code));
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(1);
        // Runs the spinner's selection callback, which swaps in the serial fields for product type
        // 1: a single serial field, according to the table in
        // serialFieldsPerProductTypeAndUnknownSerial.
        idle();
        String serial = "CV" + System.nanoTime();
        scan(a, R.id.serial_img, code(serial, BarcodeFormat.CODE_128));
        assertEquals(serial, text(a, R.id.serial));
        fillStoreDateAmountPhoto(a, "Corner Camera Shop");

        a.findViewById(R.id.addreg_button).performClick();
        // The badge image shows how many items are pending; b1 appears once the backend has queued
        // this single item.
        assertTrue(Jobs.waitFor(() -> badge(a) == R.drawable.b1, 15000));
        JSONArray pending = pending();
        assertEquals(1, pending.length());
        // The expected product names follow the serial prefixes used in these tests: CV serials
        // appear as "Camcorder HV-20" and LN serials as "Lens 50mm f/1.8".
        assertEquals("Camcorder HV-20", pending.getJSONObject(0).getString("brand_name"));
        assertEquals("Corner Camera Shop", pending.getJSONObject(0).getString("store"));

        a.findViewById(R.id.next_button).performClick();
        // Jobs.next skips any other starts and builds the summary screen from the intent that Next
        // produced.
        PurchaseSummaryActivity summary = Jobs.next(a, PurchaseSummaryActivity.class);
        assertTrue(Jobs.waitFor(() -> Jobs.texts(summary.findViewById(android.R.id.content)).contains("Camcorder HV-20"), 15000));
    }

    /** The pending queue: listed from the badge, one item deleted, the rest submitted. */
    @Test
    public void pendingQueueDeletesAndSubmits() throws Exception {
        Jobs.signedIn();
        // Queues two items straight on the backend without using the screen, so the register
        // screen starts with badge b2.
        queue("CV" + System.nanoTime(), "LN" + System.nanoTime());
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        assertEquals(R.drawable.b2, badge(a));
        a.findViewById(R.id.purchase_summary).performClick();
        PurchaseSummaryActivity summary = Jobs.next(a, PurchaseSummaryActivity.class);
        ListView list = summary.findViewById(R.id.pending_list);
        assertTrue(Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 15000));
        // Both rows are joined into one string so the check does not depend on the order the
        // backend returns them in.
        String shown = Jobs.texts(row(list, 0)) + Jobs.texts(row(list, 1));
        assertTrue(shown, shown.contains("Camcorder HV-20") && shown.contains("Lens 50mm f/1.8") && shown.contains("+300 points"));

        // Deletes the second row's item, so both the list and the backend's queue must go from 2
        // items to 1.
        row(list, 1).findViewById(R.id.delete).performClick();
        assertTrue(Jobs.waitFor(() -> list.getAdapter().getCount() == 1, 15000));
        assertEquals(1, pending().length());

        summary.findViewById(R.id.submit_button).performClick();
        // started only peeks and requires that the very next start is
        // RegistrationCompleteActivity; Jobs.next then consumes that start and builds the screen.
        started(summary, RegistrationCompleteActivity.class);
        RegistrationCompleteActivity complete = Jobs.next(summary, RegistrationCompleteActivity.class);
        assertEquals("valid", complete.getIntent().getStringExtra("qr_valid"));
        // consume is expected to be 1, the number of items left after the delete.
        assertEquals(1, complete.getIntent().getIntExtra("consume", 0));
        // The application object keeps the confirmation answer as a JSON string, and its
        // DATA.products_registered lists the items that were submitted.
        JSONObject confirmed = new JSONObject(((CanonApplication) complete.getApplication()).getJSONconfirmed()).getJSONObject("DATA");
        assertEquals("Camcorder HV-20", confirmed.getJSONArray("products_registered").getJSONObject(0).getString("brand_name"));
        assertEquals(4, ((android.support.v4.view.ViewPager) complete.findViewById(R.id.viewpager)).getAdapter().getCount());
        // A successful submit empties the backend's pending queue for this user.
        assertEquals(0, pending().length());
    }

    /** The QR check digit: the last digit is n mod 7 of the digits before it (or one more than that). */
    @Test
    public void qrCheckDigit() {
        // The activity is created with new and never taken through its lifecycle, because
        // checkMod7 is called here as a plain method.
        RegisterPurchaseActivity a = new RegisterPurchaseActivity();
        // Worked example: 123456 mod 7 = 4 (7 × 17636 = 123452), so a last digit of 4 or of 5 is
        // accepted and 0 is refused.
        assertTrue(a.checkMod7("1234564"));
        assertTrue(a.checkMod7("1234565"));
        assertTrue(a.checkMod7("70"));
        assertFalse(a.checkMod7("1234560"));
        assertFalse(a.checkMod7("71"));
        // the same on a device whose decimal separator is a comma
        Locale locale = Locale.getDefault();
        try {
            // Locale.GERMANY uses a comma as its decimal separator; the finally block restores the
            // default locale for the tests that run after this one in the same JVM.
            Locale.setDefault(Locale.GERMANY);
            assertTrue(a.checkMod7("1234564"));
            assertTrue(a.checkMod7("1234565"));
            assertFalse(a.checkMod7("1234560"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Each product type swaps in its own serial fields; Add needs them all; an unknown serial shows the server's message. */
    @Test
    public void serialFieldsPerProductTypeAndUnknownSerial() throws Exception {
        Jobs.signedIn();
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        Spinner type = a.findViewById(R.id.prod_type);
        // Each row holds a spinner position followed by whether the serial, dslr, mirrorless and
        // model_hardware fields exist. For example, {2, 1, 1, 0, 0} means position 2 shows the
        // serial and dslr fields only. findViewById returns null for a field that was swapped out.
        int[][] fields = {{1, 1, 0, 0, 0}, {2, 1, 1, 0, 0}, {3, 1, 1, 1, 0}, {8, 0, 0, 0, 1}};
        for (int[] f : fields) {
            type.setSelection(f[0]);
            idle();
            assertEquals(f[1] == 1, a.findViewById(R.id.serial) != null);
            assertEquals(f[2] == 1, a.findViewById(R.id.dslr) != null);
            assertEquals(f[3] == 1, a.findViewById(R.id.mirrorless) != null);
            assertEquals(f[4] == 1, a.findViewById(R.id.model_hardware) != null);
        }
        // Position 8, the last one set in the loop, is still selected, and its label reads
        // "Model".
        assertEquals("Model", text(a, R.id.serial_txt));

        type.setSelection(2);
        idle();
        ((TextView) a.findViewById(R.id.qr_code)).setText("1234564");
        type(a, R.id.serial, "ZZ404");
        fillStoreDateAmountPhoto(a, null);
        // With product type 2 both serial fields are required, so Add stays disabled until the
        // dslr field is also filled.
        assertFalse(a.findViewById(R.id.addreg_button).isEnabled());
        type(a, R.id.dslr, "LN404");
        assertTrue(a.findViewById(R.id.addreg_button).isEnabled());
        a.findViewById(R.id.addreg_button).performClick();
        // The backend does not know ZZ404, and the test expects its message to appear as the toast
        // text.
        assertTrue(Jobs.waitFor(() -> "Serial number ZZ404 is not recognised".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(0, pending().length());
    }

    /** Five pending items: badge 5, opens the queue. Six: badge 6, a warning, Next shown; a seventh is refused. */
    @Test
    public void sixPendingItemsStopAdding() throws Exception {
        Jobs.signedIn();
        String[] serials = new String[5];
        for (int i = 0; i < 5; i++) {
            // Each serial gets its index and nanoTime, so the five serials differ from each other
            // and from serials of earlier runs.
            serials[i] = "PR" + i + System.nanoTime();
        }
        queue(serials);
        RegisterPurchaseActivity five = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        assertEquals(R.drawable.b5, badge(five));
        // At five pending items the badge still opens the queue screen.
        assertTrue(five.findViewById(R.id.purchase_summary).isEnabled());
        queue("PR5" + System.nanoTime());
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        assertEquals(R.drawable.b6, badge(a));
        assertTrue(Jobs.texts(a.getWindow().getDecorView()).contains("You have 6 pending items."));
        // A non-zero height on next_hider means the Next row is shown.
        assertTrue(a.findViewById(R.id.next_hider).getLayoutParams().height != 0);

        ((TextView) a.findViewById(R.id.qr_code)).setText("1234564");
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(1);
        idle();
        type(a, R.id.serial, "CV" + System.nanoTime());
        fillStoreDateAmountPhoto(a, null);
        a.findViewById(R.id.addreg_button).performClick();
        // A seventh item is refused with a toast, and the backend's queue keeps its 6 items.
        assertTrue(Jobs.waitFor(() -> "You already have 6 pending items. Please submit them first".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(6, pending().length());
    }

    /** The scanner's failure branches: a picture with no code, a cancelled capture, a QR code whose check digit is wrong. */
    @Test
    public void scanFailures() throws Exception {
        Jobs.signedIn();
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(1);
        idle();
        // A blank 200 × 200 bitmap holds no barcode, so the scanner returns without a code and the
        // serial field shows the failure text.
        scan(a, R.id.serial_img, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("No barcode captured", text(a, R.id.serial));

        // A null picture makes camera() answer RESULT_CANCELED.
        scan(a, R.id.qr_img, null);
        assertEquals("No QR code captured", text(a, R.id.qr_code));

        // The final 0 fails checkMod7, because 123456 mod 7 = 4.
        scan(a, R.id.qr_img, code("https://registration.example/r/1234560", BarcodeFormat.QR_CODE));
        assertEquals("Invalid QR code please scan again", ShadowToast.getTextOfLatestToast());
        scan(a, R.id.qr_img, code("not a link", BarcodeFormat.QR_CODE));
        assertEquals("Invalid URL", text(a, R.id.qr_code));
    }

    /** A registration link opened signed out goes through login and comes back with its QR code. */
    @Test
    public void deepLinkKeepsTheQrCodeThroughLogin() throws Exception {
        // newAccount only registers the account and does not sign in, so the screen opened from
        // the link sends the user to login.
        String email = Jobs.newAccount();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://registration.example/r/1234564"));
        // setClass makes the link intent explicit for RegisterPurchaseActivity while keeping the
        // link as its data.
        link.setClass(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class);
        Activity first = Robolectric.buildActivity(RegisterPurchaseActivity.class, link).setup().get();
        LoginActivity login = Jobs.next(first, LoginActivity.class);
        ((TextView) login.findViewById(R.id.username)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // This requires that login's next start is the register screen itself rather than any
        // other screen; Jobs.next then builds it from that start's intent, which is expected to
        // carry the QR code.
        started(login, RegisterPurchaseActivity.class);
        RegisterPurchaseActivity a = Jobs.next(login, RegisterPurchaseActivity.class);
        assertTrue(Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertEquals("1234564", text(a, R.id.qr_code));
    }

    /** Add stays off without a QR code (none stored, or a failed scan's message) or without a store; Next on a QR field without digits only warns. */
    @Test
    public void addNeedsAQrCodeAndAStore() throws Exception {
        Jobs.signedIn();
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(1);
        idle();
        type(a, R.id.serial, "CV" + System.nanoTime());
        fillStoreDateAmountPhoto(a, null);
        assertFalse(a.findViewById(R.id.addreg_button).isEnabled());   // no QR code stored
        // Pressing Next on a QR field that has no digits only shows a toast.
        type(a, R.id.qr_code, "");
        assertEquals("Invalid QR code please scan again", ShadowToast.getTextOfLatestToast());
        type(a, R.id.qr_code, "1234564");
        assertTrue(a.findViewById(R.id.addreg_button).isEnabled());
        // A cancelled scan writes its failure message into the QR field, and that message alone
        // keeps Add disabled.
        scan(a, R.id.qr_img, null);
        assertFalse(a.findViewById(R.id.addreg_button).isEnabled());   // "No QR code captured"
        // The toast is reset so the next assertion can only pass on a toast shown again for the
        // message text.
        ShadowToast.reset();
        type(a, R.id.qr_code, text(a, R.id.qr_code));
        assertEquals("Invalid QR code please scan again", ShadowToast.getTextOfLatestToast());

        // A second screen isolates the store rule: the QR code, serial, date, amount and photo are
        // set, but no store is chosen.
        RegisterPurchaseActivity b = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        ((Spinner) b.findViewById(R.id.prod_type)).setSelection(1);
        idle();
        type(b, R.id.qr_code, "1234564");
        type(b, R.id.serial, "CV" + System.nanoTime());
        fillDateAmountPhoto(b);
        assertFalse(b.findViewById(R.id.addreg_button).isEnabled());   // no store
        pickStore(b, null);
        assertTrue(b.findViewById(R.id.addreg_button).isEnabled());
    }

    /** Serials typed and not left (no Next, no other field) are the ones looked up and sent. */
    @Test
    public void serialsAreSentAsTyped() throws Exception {
        Jobs.signedIn();
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        ((TextView) a.findViewById(R.id.qr_code)).setText("1234564");
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(2);
        idle();
        ((TextView) a.findViewById(R.id.serial)).setText("DK" + System.nanoTime());
        ((TextView) a.findViewById(R.id.dslr)).setText("LN" + System.nanoTime());
        fillStoreDateAmountPhoto(a, null);
        a.findViewById(R.id.addreg_button).performClick();
        assertTrue(Jobs.waitFor(() -> badge(a) == R.drawable.b1, 15000));
        assertEquals("DSLR D-200 with 18-55 kit lens", pending().getJSONObject(0).getString("brand_name"));
    }

    /** Add with a broken answer of the server or an unreadable gallery photo: no crash, the loading dialog goes, a message. */
    @Test
    public void addFailsWithAMessage() throws Exception {
        Jobs.signedIn();
        // This broken answer is used up by the pending_reg call the screen makes while opening,
        // and open() still has to see the loading dialog close.
        backend.BackendServer.answerNextOnce("pending_reg", "<html>Server error</html>");
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        ((TextView) a.findViewById(R.id.qr_code)).setText("1234564");
        ((Spinner) a.findViewById(R.id.prod_type)).setSelection(1);
        idle();
        type(a, R.id.serial, "CV" + System.nanoTime());
        fillStoreDateAmountPhoto(a, null);
        for (String call : new String[]{"hmodel", "rprod"}) {
            ShadowToast.reset();
            // The broken answer is set before each Add click, so the named call is the one that
            // receives it. The loop then checks that both the error toast and the closed loading
            // dialog follow.
            backend.BackendServer.answerNextOnce(call, "<html>Server error</html>");
            a.findViewById(R.id.addreg_button).performClick();
            assertTrue(call, Jobs.waitFor(() -> "Error. Please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
            assertFalse(call, ShadowDialog.getLatestDialog().isShowing());
        }

        a.findViewById(R.id.purchase_img).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 1 of the photo dialog starts a pick activity for result, and it is answered with
        // a content URI that does not lead to any data.
        choices.performItemClick(row(choices, 1), 1, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no file, no bitmap
        a.findViewById(R.id.addreg_button).performClick();
        // The toast is checked right after the click without waiting, so reading the image has
        // already failed within that click.
        assertEquals("Unable to get image", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pending().length());
    }

    /** Pending and store answers without DATA, or with an entry whose points are no number: no crash, the good entries shown. */
    @Test
    public void answersWithoutDataOrWithABadEntry() throws Exception {
        Jobs.signedIn();
        backend.BackendServer.answerNextOnce("pending_reg", "{\"RESULT\":\"SUCCESS\"}");
        PurchaseSummaryActivity none = Robolectric.buildActivity(PurchaseSummaryActivity.class).setup().get();
        assertTrue(Jobs.waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE, 15000));

        // %d fills the id, %1$d reuses the first argument in the proof file name, and %s is placed
        // into the JSON unquoted. For example, format(entry, 3, "150") gives id 3, "r3.jpg" and
        // points 150. The entries with null and "" points are expected to be dropped, so the list
        // holds 1 row.
        String entry = "{\"id\":%d,\"store\":\"Corner Camera Shop\",\"dealer\":0,\"brand_name\":\"Lens 50mm f/1.8\",\"purchase_date\":\"2024-01-15\","
                + "\"proof_of_purchase\":\"r%1$d.jpg\",\"points_earned\":%s,\"plus_warranty_months\":\"none\"}";
        backend.BackendServer.answerNextOnce("pending_reg", "{\"RESULT\":\"SUCCESS\",\"DATA\":["
                + String.format(entry, 1, "null") + "," + String.format(entry, 2, "\"\"") + "," + String.format(entry, 3, "150") + "]}");
        PurchaseSummaryActivity summary = Robolectric.buildActivity(PurchaseSummaryActivity.class).setup().get();
        ListView list = summary.findViewById(R.id.pending_list);
        assertTrue(Jobs.waitFor(() -> list.getAdapter() != null, 15000));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Jobs.texts(row(list, 0)).contains("+150 points"));

        backend.BackendServer.answerNextOnce("stores", "{\"RESULT\":\"SUCCESS\"}");
        RegisterPurchaseActivity a = open(new Intent(RuntimeEnvironment.getApplication(), RegisterPurchaseActivity.class));
        a.findViewById(R.id.store_name).performClick();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_city);
        // With no stores in the answer, the picker still lists one entry: the last entry, which
        // pickStore uses as the "Others" choice.
        assertEquals(1, stores.getAdapter().getCount());
        // the models' answer keeps the loading dialog up until models come, so the parser alone
        assertTrue(ProductModelJSONParser.parse(new JSONObject("{\"RESULT\":\"SUCCESS\"}")).isEmpty());
    }

    // ---- helpers: the user's hands, the camera app and the backend's view

    private static RegisterPurchaseActivity open(Intent intent) {
        RegisterPurchaseActivity a = Robolectric.buildActivity(RegisterPurchaseActivity.class, intent).setup().get();
        // Waits for the loading dialog to close so that the screen's first answers have arrived
        // before the test touches its fields.
        assertTrue(Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000));
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types into a field and presses the keyboard's Next, as a user does. */
    private static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.setText(text);
        // setText alone does not fire the field's editor action listener; onEditorAction with
        // IME_ACTION_NEXT does, just as the keyboard's Next key would.
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static void started(Activity from, Class<?> expected) {
        // peekNextStartedActivity does not consume the start, so a later Jobs.next can still find
        // and build it.
        assertTrue(Jobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && expected.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()), 15000));
    }

    private static int badge(Activity a) {
        // The ImageView's drawable records the resource id it was created from, which the tests
        // compare with R.drawable.b1 to b6.
        return shadowOf(((ImageView) a.findViewById(R.id.purchase_summary)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, which works even though the
        // ListView has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static Bitmap code(String text, BarcodeFormat format) throws Exception {
        // The matrix is 300 wide for a QR code and 500 wide for a linear code, and 150 high in
        // both cases.
        BitMatrix m = new MultiFormatWriter().encode(text, format, format == BarcodeFormat.QR_CODE ? 300 : 500, 150);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set modules become opaque black and all others opaque white, so every pixel is
                // either pure black or pure white.
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return b;
    }

    /** Plays the camera app: writes the picture where the app asked for it and answers (null = cancelled). */
    private static void camera(Activity a, Bitmap picture) throws Exception {
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        if (picture != null) {
            // The file is written into the external Pictures directory under the last path segment
            // of the app's EXTRA_OUTPUT URI; the app is expected to read the file back from there.
            Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
            try (OutputStream stream = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            }
        }
        // The result intent is null in both cases, so the app has to take the picture from the
        // file it asked for.
        shadowOf(a).receiveResult(capture, picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** Taps a scan button, lets BarcodeCaptureActivity take the picture and hands its answer back. */
    private static void scan(RegisterPurchaseActivity a, int button, Bitmap picture) throws Exception {
        a.findViewById(button).performClick();
        // The scan button starts BarcodeCaptureActivity for a result. That activity is built from
        // the same intent, answered through camera(), expected to finish, and its result code and
        // intent are passed back to the register screen.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan.intent).setup().get();
        camera(scanner, picture);
        assertTrue(scanner.isFinishing());
        shadowOf(a).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Picks the first store (or "Others", named), today's date, an amount and a proof photo from the camera. */
    private static void fillStoreDateAmountPhoto(RegisterPurchaseActivity a, String otherStore) throws Exception {
        pickStore(a, otherStore);
        fillDateAmountPhoto(a);
        assertFalse(text(a, R.id.store_name).isEmpty() || text(a, R.id.purchase_date).isEmpty());
    }

    private static void pickStore(RegisterPurchaseActivity a, String otherStore) {
        a.findViewById(R.id.store_name).performClick();
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_city);
        // With no name given, index 0 picks the first store; otherwise the last entry is taken,
        // which opens the field for a store name.
        int store = otherStore == null ? 0 : stores.getAdapter().getCount() - 1;
        stores.performItemClick(row(stores, store), store, 0);
        if (otherStore != null) {
            assertTrue(a.findViewById(R.id.specify_hider).getLayoutParams().height != 0);
            ((TextView) a.findViewById(R.id.specify_store)).setText(otherStore);
        }
    }

    private static void fillDateAmountPhoto(RegisterPurchaseActivity a) throws Exception {
        a.findViewById(R.id.purchase_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) a.findViewById(R.id.amt_paid)).setText("1500");
        a.findViewById(R.id.purchase_img).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 0 of the photo dialog starts the camera capture that camera() then answers.
        choices.performItemClick(row(choices, 0), 0, 0);
        camera(a, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Runs the main looper for one second so that delayed steps after the photo result can
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static JSONArray pending() throws Exception {
        return Jobs.post("/ws/pending_reg", "user_id", userId()).getJSONArray("DATA");
    }

    private static String userId() {
        // When no account is signed in, the preference is missing and 0 is sent.
        return String.valueOf(PrefUtils.getIntPreference(RuntimeEnvironment.getApplication(), "user_id", 0));
    }

    /** Items queued as the app's Add sends them, one per serial. */
    private static void queue(String... serials) throws Exception {
        for (String serial : serials) {
            // Every item uses the QR code 1234564, which passes the check digit, and only the
            // serial differs between items.
            JSONObject answer = Jobs.post("/ws/rprod", "user_id", userId(), "qr_code", "1234564", "amount_paid", "100",
                    "dealer_id", "1", "other_dealer", "", "purchase_date_YYYY-MM-dd", "2024-01-15",
                    "proof_of_purchase", "AAECAw==", "model", " ", "barcode", serial);
            assertEquals(answer.toString(), "SUCCESS", answer.getString("RESULT"));
        }
    }
}
