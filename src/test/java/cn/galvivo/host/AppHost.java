package cn.galvivo.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here, run by the README's start command: Robolectric creates the application
 * from the manifest; this launches the launcher activity as Android does, then lets the app go on
 * by itself, bringing to the front each activity that the app starts. For each screen it prints
 * the activity (or dialog) with the texts on it and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
// The device's language is Chinese, the app's own, so the libraries' texts (the video player's) show in it too.
@Config(qualifiers = "zh-rCN-w360dp-h640dp-hdpi", shadows = ShadowJZTextureView.class)
public class AppHost {

    private static final int STEPS = Integer.getInteger("host.steps", 8);
    /**
     * What the host taps, in order, as a person would: a view showing that text, or "id:NAME"
     * for the view with that id; "id:NAME=TEXT" types TEXT into that view; "back" presses back; "允许" allows the permission prompt the screen
     * asked for; "push" taps the notification of -Dhost.push then; "pick:N" picks the N-th device
     * photo (-Dhost.photos) in the system picker a screen opened; "say:PHONE=TEXT" has the user with
     * that phone send TEXT to the signed-in user over IM. By default it agrees to the
     * privacy dialog of a first start.
     */
    private final java.util.Deque<String> taps = new java.util.ArrayDeque<>(
            java.util.Arrays.asList(System.getProperty("host.tap", "同意").split(",")));
    private final File dir = new File("target/screens");
    private int shot;
    /** Each screen the host started: the screen that started it and the intent. */
    private final java.util.Map<Activity, Object[]> startedBy = new java.util.HashMap<>();
    /** The system picker a screen started for a picture (the screen, the intent), until pick:N. */
    private Object[] picker;
    /** The last permission prompt the host allowed. */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest allowed;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[host] application " + app.getClass().getName());
        // The app's server here is the stand-in (stubs/server). The app's own setting points its
        // hosts at it: the stored domains that Settings reads over the AppConfig hosts, written
        // before the app's first request.
        server.BackendStandIn backend = server.BackendStandIn.shared();
        for (String key : new String[]{"colorv_domain", "web_domain", "settings_cdn_url", "settings_cdn_bj_url"}) {
            cn.galvivo.util.MyPreference.INSTANCE.setAttributeString(key, backend.baseUrl());
        }
        System.out.println("[host] backend stand-in at " + backend.baseUrl() + " (stored as the app's domains)");
        // Android creates a service when the app binds it; Robolectric hands a binder only for a
        // service registered here. The main screen binds BackgroundService for its cache check.
        Intent bg = new Intent(app, cn.galvivo.service.BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bg, bg.getComponent(),
                Robolectric.buildService(cn.galvivo.service.BackgroundService.class, bg).create().get().onBind(bg));
        // ... and the update dialog binds UpdateService for the apk download.
        Intent update = new Intent(app, cn.galvivo.modules.update.UpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(update, update.getComponent(),
                Robolectric.buildService(cn.galvivo.modules.update.UpdateService.class, update).create().get().onBind(update));
        if (Integer.getInteger("host.photos", 0) > 0) DevicePhotos.install(app, Integer.getInteger("host.photos"));  // the device's photos
        // The device's storage is mounted with room (8 GB free), as the album's export checks (SDCardUtils)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 4 << 20, 2 << 20, 2 << 20);
        // -Dhost.videos=N: the device's clips (12 s, 720 x 1280) in its media store, read by its media reader
        // (the device's player, which plays them, is DeviceMedia's)
        if (Integer.getInteger("host.videos", 0) > 0) DevicePhotos.installVideos(app, Integer.getInteger("host.videos"));
        if (Integer.getInteger("host.audios", 0) > 0) DevicePhotos.installAudios(app, Integer.getInteger("host.audios"));  // the device's songs
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // -Dhost.push=CUSTOM_CONTENT: the app is started by tapping a push's notification, which
        // opens HandleGeTuiPushActivity with the push's custom_content.
        // With "push" among the taps, the push arrives then, while the app runs (a person taps its notification).
        if (System.getProperty("host.push") != null && !taps.contains("push")) {
            launch = new Intent(app, cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity.class)
                    .putExtra("custom_content", System.getProperty("host.push"));
        }
        List<ActivityController<? extends Activity>> running = new ArrayList<>();
        Intent next = launch;
        Dialog lastDialog = null;
        Intent pushed = null;
        Activity starter = null;
        Activity shown = null;
        android.widget.Toast lastToast = null;
        View lastPopup = null;
        java.util.Deque<Intent> started = new java.util.ArrayDeque<>();
        for (int step = 0; step < STEPS; step++) {
            if (next != null) {
                Class<? extends Activity> cls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
                c.setup();
                running.add(c);
                startedBy.put(c.get(), new Object[]{starter, next});
            }
            settle();
            if (next != null && running.get(running.size() - 1).get().isFinishing()) {
                System.out.println("[host] " + next.getComponent().getClassName() + " came to the front and closed itself");
            }
            deliverResults(running);
            closeFinished(running);
            Activity front = front(running);
            pauseCovered(running, front);
            if (front != null && (next != null || front != shown)) {
                shown = front;
                show(front.getClass().getName(), front.getWindow().getDecorView(), null);
            }
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                List<String> said = new ArrayList<>();
                if (toast.getView() != null) {
                    collect(toast.getView(), said);
                } else {
                    said.add(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
                System.out.println("[host] toast " + said);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                show("dialog over " + (front == null ? "-" : front.getClass().getSimpleName()),
                        dialog.getWindow().getDecorView(),
                        front == null ? null : front.getWindow().getDecorView());
            }
            // A menu (PopupWindow) the screen dropped down: shown and tapped like a dialog.
            View popup = latestPopup();
            if (popup != null && popup != lastPopup) {
                lastPopup = popup;
                show("popup over " + (front == null ? "-" : front.getClass().getSimpleName()), popup,
                        front == null ? null : front.getWindow().getDecorView());
            }
            if (!taps.isEmpty()) {
                View target = null;
                String what = taps.peek().split("=", 2)[0];
                if (popup != null) {
                    target = find(popup, what);
                }
                if (target == null && dialog != null && dialog.isShowing()) {
                    target = find(dialog.getWindow().getDecorView(), what);
                }
                if (target == null && front != null) {
                    target = find(front.getWindow().getDecorView(), what);
                }
                if (what.startsWith("say:") && taps.peek().contains("=")) {
                    // "say:PHONE=TEXT", the user with that phone sends TEXT to the signed-in user
                    // from elsewhere (the IM stand-in, as that user's own phone would)
                    String[] said = taps.poll().substring(4).split("=", 2);
                    System.out.println("[host] " + said[0] + " sends " + said[1] + ": " + say(backend, said[0], said[1]));
                    settle();
                    if (front != null) {
                        show(front.getClass().getName(), front.getWindow().getDecorView(), null);
                    }
                } else if (what.startsWith("pick:") && picker != null) {
                    // "pick:N", the person picks the N-th device photo in the system's picker
                    int n = Integer.parseInt(taps.poll().substring(5));
                    java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "DCIM_" + n + ".jpg");
                    System.out.println("[host] pick " + photo.getName() + " in the picker");
                    shadowOf(app.getContentResolver()).registerInputStream(android.net.Uri.fromFile(photo), new java.io.FileInputStream(photo));
                    shadowOf((Activity) picker[0]).receiveResult((Intent) picker[1], Activity.RESULT_OK,
                            new Intent().setData(android.net.Uri.fromFile(photo)));
                    picker = null;
                    settle();
                } else if ("push".equals(what)) {
                    taps.poll();
                    System.out.println("[host] tap the push's notification");
                    pushed = new Intent(app, cn.galvivo.modules.main.ui.activity.HandleGeTuiPushActivity.class)
                            .putExtra("custom_content", System.getProperty("host.push"));
                } else if ("back".equals(what) && front != null) {
                    System.out.println("[host] back on " + taps.poll());
                    front.onBackPressed();
                    settle();
                    deliverResults(running);
                    closeFinished(running);
                    Activity under = front(running);
                    pauseCovered(running, under);
                    if (under != null) {
                        show(under.getClass().getName(), under.getWindow().getDecorView(), null);
                    }
                } else if ("允许".equals(what) && front != null && shadowOf(front).getLastRequestedPermission() != null
                        && shadowOf(front).getLastRequestedPermission() != allowed) {
                    // "允许": the person allows the system's permission prompt the screen asked for
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
                    taps.poll();
                    System.out.println("[host] allow " + java.util.Arrays.toString(asked.requestedPermissions));
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    allowed = asked;
                    int[] granted = new int[asked.requestedPermissions.length];
                    front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    settle();
                    show(front.getClass().getName(), front.getWindow().getDecorView(), null);
                } else if (target != null && taps.peek().contains("=")) {
                    // "id:NAME=TEXT" types TEXT key by key; "=code:PHONE" the SMS code the stand-in sent
                    String text = taps.poll().split("=", 2)[1];
                    if (text.startsWith("code:")) {
                        text = backend.lastCodeSentTo(text.substring(5));
                    }
                    System.out.println("[host] type " + text + " into " + what);
                    while (!(target instanceof TextView)) {  // a code box: the field inside it
                        target = ((ViewGroup) target).getChildAt(0);
                    }
                    if (text.isEmpty()) ((TextView) target).setText("");  // "id:NAME=" deletes what the field holds
                    for (char ch : text.toCharArray()) {
                        ((TextView) target).append(String.valueOf(ch));
                    }
                    settle();
                } else if (target != null) {
                    // A finger on a row of a plain list or grid (AdapterView) picks that row.
                    View row = target;
                    while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                        row = (View) row.getParent();
                    }
                    // A finger on a text lands on the nearest view under it that takes taps (a list row).
                    View hit = target;
                    while (!hit.isClickable() && hit.getParent() instanceof View) {
                        hit = (View) hit.getParent();
                    }
                    if (hit.isClickable()) {
                        target = hit;
                    }
                    System.out.println("[host] tap " + taps.poll());
                    if (row.getParent() instanceof android.widget.AdapterView) {
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    } else {
                        target.performClick();
                    }
                    settle();
                    if (front != null && shadowOf(app).peekNextStartedActivity() == null
                            && shadowOf(front).peekNextStartedActivity() == null) {
                        show(front.getClass().getName(), front.getWindow().getDecorView(), null);
                    }
                }
            }
            starter = front;
            // -Dhost.services=true: as Android does, a service the app started (an upload) is created and started
            for (Intent s; Boolean.getBoolean("host.services") && (s = shadowOf(app).getNextStartedService()) != null; ) {
                startService(s);
            }
            // Robolectric hands the started intents back last first; the screens come to the front
            // in the order the app started them, as on a device (a pushed page over the main screen).
            List<Intent> fresh = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                fresh.add(0, i);
            }
            if (fresh.isEmpty() && pushed != null) {
                fresh.add(pushed);
                pushed = null;
            }
            for (Intent i; front != null && (i = shadowOf(front).getNextStartedActivity()) != null; ) {
                fresh.add(0, i);
            }
            started.addAll(fresh);
            next = started.poll();
            if (next == null && front == null) {
                System.out.println("[host] no activity in front; the app has stopped");
                break;
            }
            if (next != null && next.getComponent() == null) {
                System.out.println("[host] started outside the app: " + next);
                if (Intent.ACTION_PICK.equals(next.getAction())
                        || Intent.ACTION_GET_CONTENT.equals(next.getAction())) {  // The system's picture picker, answered by pick:N (also the document picker)
                    picker = new Object[]{starter, next};
                }
                next = null;
            }
        }
        // As Android does when the app's screens are closed: each one still open, the front one first,
        // is finished, stopped and destroyed, so what it plays or times stops with the run.
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).get().finish();
        }
        closeFinished(running);
    }

    /** Creates the app's service the intent names and hands it the start (onStartCommand). */
    private static void startService(Intent s) throws InterruptedException {
        try {
            Class<? extends android.app.Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(android.app.Service.class);
            System.out.println("[host] start service " + cls.getName());
            Robolectric.buildService(cls, s).create().startCommand(0, 1);
        } catch (ClassNotFoundException | RuntimeException e) {
            System.out.println("[host] service " + s + " failed to start: " + e);
        }
        settle();
    }

    /** The user with phone signs in to the stand-in and sends text to the app's signed-in user over IM; the answer's state. */
    private static int say(server.BackendStandIn backend, String phone, String text) throws Exception {
        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        okhttp3.MediaType json = okhttp3.MediaType.parse("application/json");
        org.json.JSONObject number = new org.json.JSONObject().put("phone", phone);  // signed in by the SMS code the stand-in sent it
        post(http, backend.baseUrl() + "/v1/user/phone_verify_code", number);
        String once = post(http, backend.baseUrl() + "/v1/user/verify_phone", number.put("code", backend.lastCodeSentTo(phone))).getString("token");
        String login = post(http, backend.baseUrl() + "/v1/user/phone_login", number.put("token", once)).getString("atk");
        String sig;
        try (okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(backend.baseUrl() + "/im/user_sig")
                .header("token", login).post(okhttp3.RequestBody.create("", null)).build()).execute()) {
            sig = new org.json.JSONObject(r.body().string()).getJSONObject("data").getString("user_sig");
        }
        org.json.JSONObject message = new org.json.JSONObject().put("sig", sig)
                .put("receiver", String.valueOf(cn.galvivo.net.ServerHandler.getCurrentUserId()))
                .put("elems", new org.json.JSONArray().put(new org.json.JSONObject().put("type", 1).put("text", text)));
        try (okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(backend.baseUrl() + "/im/send")
                .post(okhttp3.RequestBody.create(message.toString(), json)).build()).execute()) {
            return new org.json.JSONObject(r.body().string()).getInt("state");
        }
    }

    /** The data of the answer to a POST of the JSON body. */
    private static org.json.JSONObject post(okhttp3.OkHttpClient http, String url, org.json.JSONObject body) throws Exception {
        try (okhttp3.Response r = http.newCall(new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(body.toString(), okhttp3.MediaType.parse("application/json"))).build()).execute()) {
            return new org.json.JSONObject(r.body().string()).getJSONObject("data");
        }
    }

    /** What the last PopupWindow shows while it is showing, or null. */
    private static View latestPopup() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /**
     * As Android does when a screen closes: the screen under it that started it for a result gets
     * that result (onActivityResult).
     */
    private void deliverResults(List<ActivityController<? extends Activity>> running) throws InterruptedException {
        for (ActivityController<? extends Activity> c : running) {
            Activity closed = c.get();
            Object[] by = startedBy.remove(closed);
            if (by == null || !closed.isFinishing() || by[0] == null || ((Activity) by[0]).isFinishing()) {
                if (by != null && !closed.isFinishing()) startedBy.put(closed, by);
                continue;
            }
            try {
                shadowOf((Activity) by[0]).receiveResult((Intent) by[1], shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                settle();
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result goes back
            }
        }
    }

    /**
     * As Android does with a screen that finished (and has handed back its result): it is
     * paused, stopped and destroyed, so it stops what it does while shown (a chat stops reading
     * what comes).
     */
    private void closeFinished(List<ActivityController<? extends Activity>> running) {
        for (ActivityController<? extends Activity> c : running) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                try {
                    if (!covered.remove(a)) c.pause();
                    if (!stopped.remove(a)) c.stop();
                    c.destroy();
                } catch (RuntimeException e) {
                    System.out.println("[host] " + a.getClass().getName() + " failed to close: " + e);
                }
            }
        }
    }

    /** The screens the host paused because another came over them. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();
    /** Of those, the ones a screen that fills the window (not see-through) came over: stopped, as Android stops them. */
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    /**
     * As Android does, a screen another one came over is paused, and resumed when it is in
     * front again (the main screen counts its messages again on resume, a chat reads what comes
     * only while in front); under a screen that fills the window it is also stopped, and restarted
     * when it is in front again (the main screen restarts its message timer).
     */
    private void pauseCovered(List<ActivityController<? extends Activity>> running, Activity front) throws InterruptedException {
        for (int i = 0; i < running.size(); i++) {
            ActivityController<? extends Activity> c = running.get(i);
            Activity a = c.get();
            if (a.isFinishing() || a.isDestroyed()) {
                covered.remove(a);
                stopped.remove(a);
                continue;
            }
            try {
                if (a != front && covered.add(a)) {
                    c.pause();
                }
                if (a != front && !stopped.contains(a) && fillsWindowAbove(running, i)) {
                    c.stop();
                    stopped.add(a);
                } else if (a == front && covered.remove(a)) {
                    if (stopped.remove(a)) {
                        c.restart();
                    }
                    c.resume();
                    settle();
                }
            } catch (RuntimeException e) {
                System.out.println("[host] " + a.getClass().getName() + " failed to pause or resume: " + e);
            }
        }
    }

    /** Whether a screen over the i-th one fills the window: its theme is neither translucent nor floating. */
    private static boolean fillsWindowAbove(List<ActivityController<? extends Activity>> running, int i) {
        for (int j = i + 1; j < running.size(); j++) {
            Activity over = running.get(j).get();
            if (over.isFinishing() || over.isDestroyed()) continue;
            android.content.res.TypedArray theme = over.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
            boolean seeThrough = theme.getBoolean(0, false) || theme.getBoolean(1, false);
            theme.recycle();
            if (!seeThrough) return true;
        }
        return false;
    }

    /** Lets the app's timers and its answers from the stand-in (on other threads) come in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private Activity front(List<ActivityController<? extends Activity>> running) {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity a = running.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Prints the texts of root; draws it, over under (dimmed) where it is a dialog, to a PNG. */
    private void show(String title, View root, View under) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[host] " + title + " : " + texts);
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        View back = under != null && under.getWidth() > 0 ? under : root;
        Bitmap bitmap = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (back != root) {
            back.draw(canvas);
            canvas.drawColor(0x99000000);
            canvas.translate((back.getWidth() - w) / 2f, (back.getHeight() - h) / 2f);
        }
        root.draw(canvas);
        File f = new File(dir, String.format("%02d-%s.png", ++shot, title.replaceAll("[^A-Za-z0-9.]+", "_")));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + f);
    }

    private static void withId(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withId(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private View find(View v, String what) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.startsWith("id:")) {
            // "id:NAME#N": the N-th shown view with that id, e.g. the second photo of a grid
            String[] name = what.substring(3).split("#");
            int id = v.getResources().getIdentifier(name[0], "id", "cn.galvivo");
            if (id == 0) {
                return null;
            }
            if (name.length == 1) {
                // Where several rows hold the id (a list's select boxes), the first one shown
                View first = v.findViewById(id);
                View shown = first != null && !first.isShown() ? findShown(v, id) : null;
                return shown != null ? shown : first;
            }
            List<View> shown = new ArrayList<>();
            withId(v, id, shown);
            int n = Integer.parseInt(name[1]);
            return n <= shown.size() ? shown.get(n - 1) : null;
        }
        if (v instanceof TextView && what.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }
}
