/*
 * Base for Robolectric UI tests that drive screens the way a user would and reach the backend
 * through the same Bmob calls the app makes. Backend answers arrive through the main looper, so
 * nearly every helper ends with idle. The read helpers fill a one-element array from the callback
 * and return it after idling; without that wait they would return null or -1. View helpers find
 * widgets by id, by visible clickable text or by the snackbar id, and follow starts the activity
 * another one launched.
 */
package cn.rendador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.rendador.activity.R;
import cn.rendador.domain.Goods;
import cn.rendador.domain.User;

/** Drives the app's screens under Robolectric, with the stand-in backend of stubs/ behind them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * The password every registered user gets. It is six letters and digits, so it passes the
     * app's password format.
     */
    protected static final String PASSWORD = "abc123";
    /**
     * The school every registered user gets.
     */
    protected static final String SCHOOL = "浙江大学";

    protected final Application app = RuntimeEnvironment.getApplication();

    /** Lets the backend's answers and the work they post run, with no time passing. */
    protected static void idle() {
        // Runs every task on the main looper that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread. */
    protected static void later(long millis) {
        // Moves the clock forward by millis and runs the tasks that come due, such as snackbar
        // timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume. idle then lets any backend answer the screen asked
        // for arrive.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the given one opened last, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next intent from the screen's queue of started activities, so each one can be
        // followed only once. It fails if the intent is for a different class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible clickable view that shows this text, as a user finds a button by its word. */
    protected static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        // Searched depth-first in child order, so the result is the first match in tree order.
        collect(root, text, found);
        // Null when nothing matches, and then a caller's performClick throws NullPointerException.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<View> found) {
        // Hidden subtrees are skipped whole, so a visible button inside a gone container is not
        // found.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only clickable text views match, so a plain label with the same words as a button is
        // passed over.
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().equals(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    protected static void clickText(Activity activity, String text) {
        withText(activity.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The text of the Snackbar that shows next on this screen; then waits until it is gone. */
    protected static String snackbar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        String text = null;
        // Polls up to 40 times, 25 ms apart, for about one second in all, waiting for a snackbar
        // to appear. Example: a bar shown after 60 ms is found on the third poll, at 75 ms.
        for (int i = 0; i < 40 && text == null; i++) {
            later(25);
            text = barText(decor);
        }
        // Then waits up to 80 × 50 ms, four seconds, for the bar to leave, so the next call sees
        // only a new bar. Null comes back if no bar showed.
        for (int i = 0; i < 80 && barText(decor) != null; i++) {
            later(50);
        }
        return text;
    }

    private static String barText(View view) {
        // The design library's id for the snackbar text view.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        // Depth-first. The loop condition also stops at views that are not groups, since they have
        // no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = barText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Taps an item of the screen's toolbar menu. */
    protected static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static View page(FragmentActivity activity, int index) {
        // Picks by position in the fragment manager's list, so it relies on fragments having been
        // added in page order.
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    protected static void tapItem(ListView list, int position) {
        // Binds a fresh row view for the position and clicks it with the position as the id,
        // matching QuickAdapter, which uses the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Skips null items, such as QuickAdapter's spinner row. Every other item must be a
            // Goods.
            if (item != null) {
                titles.add(((Goods) item).getTitle());
            }
        }
        return titles;
    }

    /** A finger drag on the view from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        // All events share one down time, which marks them as a single gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten evenly spaced moves. Example: a drag from 800 to 300 moves to 750, 700 and so on
            // down to 300.
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 50, toY, 0));
        idle();
    }

    // The backend, reached as the app reaches it.

    protected User register(String email, String nick) {
        // Every registered user gets the email as username, PASSWORD, SCHOOL, posting allowed and
        // a quota of 20.
        User user = new User();
        user.setUsername(email);
        user.setPassword(PASSWORD);
        user.setEmail(email);
        user.setNick(nick);
        user.setSchool(SCHOOL);
        user.setEnter(true);
        user.setSaleNum(20);
        // QUIET ignores the outcome, and idle lets the sign-up finish before the method returns.
        user.signUp(app, QUIET);
        idle();
        return user;
    }

    /** Registers and signs in the user, as LoginActivity leaves the session. */
    protected User signIn(String email, String nick) {
        register(email, nick);
        // Logs in with a fresh User, and that object is the one returned, not the one that was
        // registered.
        User user = new User();
        user.setUsername(email);
        user.setPassword(PASSWORD);
        user.login(app, QUIET);
        idle();
        return user;
    }

    /**
     * Posts an item with fixed address, price and phone. The content is the title followed by a
     * fixed suffix.
     */
    protected Goods post(User owner, String title, String type, String school) {
        Goods goods = new Goods();
        goods.setTitle(title);
        goods.setContent(title + "，九成新");
        goods.setType(type);
        goods.setSchool(school);
        goods.setAddress("东区食堂");
        goods.setPrice("10元");
        goods.setPhone("13800138000");
        goods.setUser(owner);
        goods.save(app, QUIET);
        idle();
        return goods;
    }

    protected Goods goods(String objectId) {
        // An array so the callback can write into it. It stays null if the lookup fails.
        final Goods[] found = {null};
        new BmobQuery<Goods>().getObject(app, objectId, new GetListener<Goods>() {
            @Override
            public void onSuccess(Goods goods) {
                found[0] = goods;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        idle();
        return found[0];
    }

    protected User user(String objectId) {
        final User[] found = {null};
        new BmobQuery<User>().getObject(app, objectId, new GetListener<User>() {
            @Override
            public void onSuccess(User user) {
                found[0] = user;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        idle();
        return found[0];
    }

    /**
     * Applies the fields set on change to the stored record with that id. Failures are ignored.
     */
    protected void update(BmobObject change, String objectId) {
        change.update(app, objectId, new UpdateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        idle();
    }

    /** A small picture file, as the gallery hands one over. */
    protected File picture() throws IOException {
        // Always the same cache file, so each call overwrites the previous picture.
        File file = new File(app.getCacheDir(), "book.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 24 JPEG at quality 90.
            Bitmap.createBitmap(40, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** How many records of the class meet the query. */
    protected <T> int count(BmobQuery<T> query, Class<T> type) {
        // -1 means the count never answered, which an assertion against a real count will catch.
        final int[] found = {-1};
        query.count(app, type, new CountListener() {
            @Override
            public void onSuccess(int count) {
                found[0] = count;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        idle();
        return found[0];
    }

    /**
     * A shared listener that ignores both outcomes. Callers check results by reading them back.
     */
    protected static final SaveListener QUIET = new SaveListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, String msg) {
        }
    };
}
