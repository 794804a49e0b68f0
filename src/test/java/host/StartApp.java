package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsatec.common.archframework.avs.ActionDispatcher;
import com.calsatec.common.archframework.avs.LightBundle;
import com.calsatec.common.archframework.avs.Promise;
import com.calsatec.module.MessageModel;
import com.calsatec.module.TmailInitManager;
import com.calsatec.register.AddNewTemailAction;
import com.calsatec.register.AddNewTemailViewState;
import com.calsatec.sdk.entitys.CdtpError;
import com.calsatec.sdk.services.NativeApiServices;
import com.solbeto.router.AndroidRouter;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.standin.AccountServer;
import com.syvero.standin.AppLibraryServer;
import com.syvero.standin.LoopbackHttpServer;
import com.syvero.standin.StartUpPicServer;
import com.syvero.standin.TaipPlatformServer;
import com.syvero.vcard.RouteCall;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as a device would. The start-up picture
 * and HTTP DNS stand-in runs on 127.0.0.1:18733 before Robolectric creates the Application from the
 * manifest; this host grants the permissions at install, mounts external storage, optionally puts
 * accounts on the device (registered on the messaging stand-in, with key pair and default card, saved
 * as a sign-up does), starts the launcher activity (or -Dstart=ROUTE|ACTIVITY), lets the looper, timers and background
 * threads run, follows each activity the app starts (pausing and stopping the one beneath; a finished one's
 * result goes to the one that started it for it, and the one beneath resumes) and prints each screen it
 * shows (activity, visible fragments, visible texts and pictures), until the app rests.
 * The account server stand-in (127.0.0.1:18734) serves the catalogue file -Dstart.catalogue (default
 * stubs/data/catalogue.json), the web-app library stand-in (127.0.0.1:18735) the folder
 * -Dstart.webapps (default stubs/data/webapps); both stop when the run ends.
 * <pre>mvn -B -ntp test -Dtest=StartApp [-Dstart=toon://...|com.x.SomeActivity] [-Dstart.pics=a.png,b.gif]
 *     [-Dstart.accounts=amy@t.email,...] [-Dstart.catalogue=file.json] [-Dstart.webapps=folder]
 *     [-Dstart.taip=FILE] [-Dstart.phone=NUMBER] [-Dstart.do=click:TEXT;hold:TEXT;type:TEXT;go:URL]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.DeviceWebView.class)
public class StartApp {
    private static final long QUIET_MS = 4000;
    private static StartUpPicServer server;
    private static AccountServer accountServer;
    private static AppLibraryServer appLibraryServer;
    private static TaipPlatformServer taip;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** A screen started for a result: the screen that started it and the intent it started it with. */
    private final Map<Activity, Pair<Activity, Intent>> forResult = new HashMap<>();
    private String lastScreen = "";

    /** Runs before Robolectric creates the Application, whose start asks the HTTP DNS router server. */
    @BeforeClass
    public static void startServer() {
        try {
            server = new StartUpPicServer(StartUpPicServer.DEFAULT_PORT).start();
            List<File> pics = new ArrayList<>();
            for (String p : System.getProperty("start.pics", "").split(",")) {
                if (!p.trim().isEmpty()) {
                    pics.add(new File(p.trim()).getAbsoluteFile());
                }
            }
            server.setPictures(pics.toArray(new File[0]));
            System.out.println("== start-up picture stand-in at " + server.getBaseUrl() + " with " + pics.size() + " picture(s)");
        } catch (Exception e) {
            System.out.println("== start-up picture stand-in not started: " + e);
        }
    }

    /**
     * The account server (catalogue file -Dstart.catalogue), the web-app library (folder -Dstart.webapps)
     * and the TAIP declare centre and app platform (data file -Dstart.taip) stand-ins.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        File catalogue = new File(System.getProperty("start.catalogue", "stubs/data/catalogue.json")).getAbsoluteFile();
        accountServer = new AccountServer(AccountServer.DEFAULT_PORT).setCatalogue(catalogue).start();
        System.out.println("== account server stand-in at " + accountServer.url() + " with the catalogue " + catalogue);
        File webapps = new File(System.getProperty("start.webapps", "stubs/data/webapps")).getAbsoluteFile();
        appLibraryServer = new AppLibraryServer(AppLibraryServer.DEFAULT_PORT).setFolder(webapps).start();
        System.out.println("== web-app library stand-in at " + appLibraryServer.url() + " with the apps of " + webapps);
        File data = new File(System.getProperty("start.taip", "stubs/data/taip/platform.json"));
        taip = new TaipPlatformServer(TaipPlatformServer.DEFAULT_PORT).load(data).start();
        System.out.println("== TAIP declare centre and platform stand-in at " + taip.declareUrl() + " with " + taip.appCount() + " app(s) of " + data);
    }

    @AfterClass
    public static void stopServers() {
        for (LoopbackHttpServer<?> s : new LoopbackHttpServer<?>[]{accountServer, appLibraryServer, taip}) {
            if (s != null) {
                s.stop();
            }
        }
    }

    /** A device's WebView: each page load runs its client's page callbacks (onPageStarted, onPageFinished). */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        public DeviceWebView() {
            performSuccessfulPageLoadClientCallbacks();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String temail : System.getProperty("start.accounts", "").split(",")) {
            if (!temail.trim().isEmpty()) {
                int code = NativeApiServices.registerTemail(temail.trim()).getErrorCode();
                if (code != CdtpError.ErrorCode.ERROR_NO_ERROR) {
                    System.out.println("== account " + temail.trim() + " refused (messaging stand-in answers " + code + ")");
                    continue;
                }
                System.out.println("== account " + temail.trim() + " on the device");
                MessageModel.getInstance().addCP(temail.trim());
                new TmailInitManager().loginSuccess(temail.trim());
                defaultCard(temail.trim());
            }
        }
        String start = System.getProperty("start", "").trim();
        System.out.println("== app " + app.getPackageName() + " (" + app.getClass().getName() + ")");
        if (start.contains("://")) {
            openRoute(start);
        } else {
            Intent intent = start.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent().setClassName(app, start);
            launch(intent, -1);
        }
        run();
        for (String step : System.getProperty("start.do", "").split(";")) {
            if (!step.trim().isEmpty() && !running.isEmpty()) {
                act(step.trim());
                run();
            }
        }
        Activity top = running.isEmpty() ? null : running.get(running.size() - 1).get();
        System.out.println("== rests at " + (top == null ? "(no activity of the app is running)" : top.getClass().getName()));
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The default card a sign-up makes for its account: AddNewTemailFragment's actions as it dispatches
     * them (the domain list, whose handler keeps the context, then the default card), until the card is made.
     */
    private static void defaultCard(String temail) throws Exception {
        boolean[] made = {false};
        Promise signUp = new Promise() {
            @Override
            public void resolve(String action, LightBundle args) {
                made[0] |= AddNewTemailAction.ACTION_CREATE_DEFAULT_CARD.equals(action);
            }

            @Override
            public void reject(String action, int code, String message) {
            }
        };
        ActionDispatcher.getInstance().bind(AddNewTemailAction.class, AddNewTemailViewState.class, signUp);
        ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeGetTmailListAction(RuntimeEnvironment.getApplication()));
        ActionDispatcher.getInstance().dispatch(AddNewTemailAction.makeCreateDefaultCardAction(temail));
        while (!made[0]) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActionDispatcher.getInstance().unBind(AddNewTemailAction.class, signUp);
    }

    /** Opens a route from a bare caller activity, as a link from outside would. */
    private void openRoute(String url) {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("== open route " + url);
        AndroidRouter.open(url, RouteCall.params("activity", caller.get(), "context", caller.get())).call(new Resolve<Object>() {
            @Override
            public void call(Object value) {
                System.out.println("   route resolved" + (value == null || value.getClass() == Object.class ? "" : ": " + value));
            }
        }, new Reject() {
            @Override
            public void call(Exception e) {
                System.out.println("   route rejected: " + e);
            }
        });
    }

    /** Lets time pass (virtual looper clock and real threads) until nothing happens for QUIET_MS. */
    private void run() throws Exception {
        long quiet = 0;
        while (quiet < QUIET_MS) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // the top screen as the looper left it, before the activities it started take over
            boolean changed = printScreen();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            for (int i = running.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = running.get(i);
                if (c.get().isFinishing()) {
                    System.out.println("-- " + c.get().getClass().getSimpleName() + " finished");
                    running.remove(i);
                    Pair<Activity, Intent> asked = forResult.remove(c.get());
                    if (i == running.size() && i > 0) {
                        // the top screen: the one beneath comes back, with the result it asked for
                        ActivityController<? extends Activity> beneath = running.get(i - 1);
                        c.pause();
                        beneath.restart();
                        if (asked != null && asked.first == beneath.get()) {
                            shadowOf(beneath.get()).receiveResult(asked.second, shadowOf(c.get()).getResultCode(),
                                    shadowOf(c.get()).getResultIntent());
                        }
                        beneath.resume();
                    }
                    c.close();
                    changed = true;
                }
            }
            quiet = changed ? 0 : quiet + 50;
        }
    }

    /** Starts the screen intent names over the top one, which pauses and stops; requestCode >= 0 asks for its result. */
    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            component = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        System.out.println("-> starts " + intent + (component == null ? "  (no activity answers it)" : ""));
        if (component == null) {
            return;
        }
        ActivityController<? extends Activity> beneath = running.isEmpty() ? null : running.get(running.size() - 1);
        if (beneath != null) {
            beneath.pause();
        }
        running.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class),
                new Intent(intent).setComponent(component)).setup());
        if (beneath != null) {
            beneath.stop();
            if (requestCode >= 0) {
                forResult.put(running.get(running.size() - 1).get(), Pair.create(beneath.get(), intent));
            }
        }
    }

    /**
     * Does one user step on the shown dialog, else the shown popup, else the top screen: click:TEXT,
     * hold:TEXT (long press), type:TEXT, go:URL (a tap on a link to URL in the page of the WebView).
     */
    private void act(String step) {
        String kind = step.substring(0, Math.max(step.indexOf(':'), 0));
        String arg = step.substring(step.indexOf(':') + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : popup() != null ? popup()
                : running.get(running.size() - 1).get().getWindow().getDecorView();
        View target = find(root, "type".equals(kind) || "go".equals(kind) ? null : arg, "go".equals(kind) ? WebView.class : EditText.class);
        System.out.println("<- " + step + (target == null ? "  (nothing on the screen answers it)" : ""));
        if (target instanceof EditText && "type".equals(kind)) {
            ((EditText) target).setText(arg);
        } else if (target instanceof WebView) {
            WebView web = (WebView) target;
            if (!web.getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                web.loadUrl(arg);
            }
        } else if (target != null && "hold".equals(kind)) {
            target.performLongClick();
        } else if (target != null && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else if (target != null) {
            target.performClick();
        }
    }

    /** The shown popup window's view, or null. */
    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView().getRootView() : null;
    }

    /** The first visible view showing text (a text or an image name, as printed), or for null the first view of type. */
    private View find(View v, String text, Class<? extends View> type) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text == null && type.isInstance(v)) {
            return v;
        }
        if (text != null && text.equals(label(v))) {
            View c = v;
            while (!c.isClickable() && !c.isLongClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) {
                c = (View) c.getParent();
            }
            return c;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A text's text, an image's id or picture resource name, else null. */
    private static String label(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().length() > 0 ? ((TextView) v).getText().toString() : null;
        }
        if (!(v instanceof ImageView)) {
            return null;
        }
        int res = v.getId() > 0x00ffffff ? v.getId() : ((ImageView) v).getDrawable() == null ? 0
                : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        return res > 0 ? v.getResources().getResourceEntryName(res) : null;
    }

    /** Prints the top activity's visible fragments, visible texts and images when they changed. */
    private boolean printScreen() {
        StringBuilder sb = new StringBuilder();
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (running.isEmpty()) {
            return false;
        }
        Activity top = running.get(running.size() - 1).get();
        sb.append("== screen ").append(top.getClass().getName()).append('\n');
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    sb.append("   fragment ").append(f.getClass().getName()).append('\n');
                }
            }
        }
        describe(top.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("   dialog\n");
            describe(dialog.getWindow().getDecorView(), sb);
        }
        if (popup() != null) {
            sb.append("   popup\n");
            describe(popup(), sb);
        }
        if (toast != null) {
            sb.append("   toast \"").append(toast).append("\"\n");
        }
        String screen = sb.toString();
        if (screen.equals(lastScreen)) {
            return false;
        }
        lastScreen = screen;
        System.out.print(screen);
        return true;
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String label = label(v);
        if (v instanceof TextView && label != null) {
            sb.append("   text \"").append(label).append("\"\n");
        } else if (label != null && (((ImageView) v).getDrawable() != null || v.getBackground() != null)) {
            sb.append("   image ").append(label).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
