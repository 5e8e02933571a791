package com.ixlenor.caladbolgii.canondemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenor.caladbolgii.canondemo.Activities.LoginActivity;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the job tests share: the backend stand-in, waiting for the app's requests, an account to sign in with. */
public final class Jobs {

    public static final int PORT = 18080;
    private static final AtomicInteger accounts = new AtomicInteger();

    private Jobs() {
    }

    /** Starts the backend stand-in on the port that R.string.domain names (once per test run). */
    public static void startBackend() throws Exception {
        backend.BackendServer.ensureRunning(PORT);
    }

    /** Runs the main looper (where Volley answers arrive) until the condition holds; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while, for answers that change nothing a test could wait for. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** A form post to the backend stand-in, as the app sends them; returns the answer's JSON. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/cmp" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** A new individual account on the backend stand-in; returns its e-mail (the password is "secret1"). */
    public static String newAccount() throws Exception {
        startBackend();
        String email = "member" + System.nanoTime() + "x" + accounts.incrementAndGet() + "@example.com";
        JSONObject answer = post("/ws/cia", "first_name", "Ana", "last_name", "Reyes", "email", email,
                "mobile_no", "09171234567", "city", "1", "gender", "Female", "password", "secret1");
        if (!"SUCCESS".equals(answer.getString("RESULT"))) {
            throw new AssertionError("sign-up refused: " + answer);
        }
        return email;
    }

    /**
     * Signs in through the app's login screen, as a user would; the preferences then hold the account. The login's own
     * start of the home screen is forgotten, so that a test sees only the starts of what it does next.
     */
    public static void signIn(String email, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.username)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        if (!waitFor(() -> PrefUtils.getBooleanPreference(RuntimeEnvironment.getApplication(), "sign_in", false), 15000)) {
            throw new AssertionError("login failed for " + email);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A new account, signed in. */
    public static String signedIn() throws Exception {
        String email = newAccount();
        signIn(email, "secret1");
        return email;
    }

    /**
     * The activity of the given class that the app started next, built and shown. Other starts before it
     * (a camera, a link, a screen that an earlier answer opened) are passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 15000);
        if (found[0] == null) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start");
        }
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }

    /** Every text shown in the view tree, one per line (for assertions on what the user sees). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The city picker's list, once a tap on the city field opens it; null if it never does. A field that is an
     * AutoCompleteTextView has a click listener of its own from the start, so only the picker shows that the
     * cities came.
     */
    public static ListView cityPicker(View city) {
        ListView[] picker = new ListView[1];
        waitFor(() -> {
            city.performClick();
            Dialog latest = ShadowDialog.getLatestDialog();
            picker[0] = latest != null && latest.isShowing() ? latest.findViewById(R.id.recycle_city) : null;
            return picker[0] != null;
        }, 15000);
        return picker[0];
    }
}
