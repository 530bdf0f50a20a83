/*
 * Checks when the interstitial helper runs the action it is handed, relative to the ad being shown
 * and to the activity's pause and resume. It also checks that the launcher and grid screens route
 * their screen changes through that helper. RecordingHelper fixes the show outcome and the state,
 * and writes every event into one list, so a test can compare the exact order of show, action,
 * pause and resume. The second test swaps that helper into the application by reflection before
 * any screen starts.
 */
package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterstitialTest extends AppTestSupport {

    /** An interstitial helper whose ad shows or not, as the test says, and that notes what runs. */
    static class RecordingHelper extends InterstitialHelper {
        /**
         * Events in the order they occur, written both by the action runnables and by
         * tryShowInterstitial.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Returned by getState; one of the InterstitialState constants, and it chooses when the
         * pending action runs.
         */
        final int state;
        /**
         * Returned by every show attempt, standing for whether an ad appeared.
         */
        final boolean adShown;

        RecordingHelper(int state, boolean adShown) {
            this.state = state;
            this.adShown = adShown;
        }

        /**
         * Returns a runnable that only records its name, so the event list shows exactly when the
         * helper ran the action.
         */
        Runnable action(final String name) {
            return new Runnable() {
                @Override
                public void run() {
                    events.add(name);
                }
            };
        }

        @Override
        protected boolean tryShowInterstitial(Activity activity) {
            // Records "show" before returning the fixed outcome, so the action's place relative to
            // the show attempt can be read off the list.
            events.add("show");
            return adShown;
        }

        @Override
        protected int getState() {
            return state;
        }

    }

    /**
     * Drives one helper through a show, a pause and two resumes. Marker strings are added before
     * each lifecycle call so the action's position among them is visible, and the second resume
     * would reveal an action run twice.
     */
    private static List<String> run(int state, boolean adShown) {
        RecordingHelper helper = new RecordingHelper(state, adShown);
        // showInterstitial is expected to return the same value the show attempt reported.
        assertEquals(adShown, helper.showInterstitial(null, helper.action("action")));
        helper.events.add("pause");
        helper.onActivityPaused();
        helper.events.add("resume");
        helper.onActivityResumed();
        helper.onActivityResumed();
        return helper.events;
    }

    @Test
    public void thePendingActionRunsOnceAtThePointItsStateChooses() {
        // With an ad shown, RUN_BEFORE_SHOW runs the action before the show and RUN_AFTER_SHOW
        // right after it. RUN_ON_RESUME waits for the resume, and RUN_ON_RESUME_OR_PAUSE runs at
        // the first pause.
        assertEquals(Arrays.asList("action", "show", "pause", "resume"), run(InterstitialState.RUN_BEFORE_SHOW, true));
        assertEquals(Arrays.asList("show", "action", "pause", "resume"), run(InterstitialState.RUN_AFTER_SHOW, true));
        assertEquals(Arrays.asList("show", "pause", "resume", "action"), run(InterstitialState.RUN_ON_RESUME, true));
        assertEquals(Arrays.asList("show", "pause", "action", "resume"), run(InterstitialState.RUN_ON_RESUME_OR_PAUSE, true));
        // When no ad appears, each of these states runs the action straight after the failed show
        // attempt instead of waiting for the lifecycle.
        for (int state : new int[]{InterstitialState.RUN_AFTER_SHOW, InterstitialState.RUN_ON_RESUME, InterstitialState.RUN_ON_RESUME_OR_PAUSE}) {
            assertEquals(Arrays.asList("show", "action", "pause", "resume"), run(state, false));
        }
        // RUN_BEFORE_SHOW runs the action first whether or not the ad appears.
        assertEquals(Arrays.asList("action", "show", "pause", "resume"), run(InterstitialState.RUN_BEFORE_SHOW, false));

        // Two actions are handed over before a single resume, and only "second" runs, so a later
        // call replaces the action still pending.
        RecordingHelper helper = new RecordingHelper(InterstitialState.RUN_ON_RESUME, true);
        helper.showInterstitial(null, helper.action("first"));
        helper.showInterstitial(null, helper.action("second"));
        helper.onActivityResumed();
        assertEquals(Arrays.asList("show", "show", "second"), helper.events);
    }

    @Test
    public void screensOpenAsThePendingActionOfTheAppsInterstitialHelper() throws Exception {
        RecordingHelper helper = new RecordingHelper(InterstitialState.RUN_ON_RESUME, true);
        // Sets the application's private interstitialHelper field so the screens started
        // afterwards use the recording helper; it must happen before startLauncher.
        Field field = MivorioApplication.class.getDeclaredField("interstitialHelper");
        field.setAccessible(true);
        field.set(RuntimeEnvironment.getApplication(), helper);

        ActivityController<? extends Activity> launcher = startLauncher();
        ((ListView) launcher.get().findViewById(R.id.list)).performItemClick(null, 3, 3);
        // With RUN_ON_RESUME and an ad shown, only the show is recorded and no screen starts until
        // the launcher resumes.
        assertEquals(Arrays.asList("show"), helper.events);
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        // Pausing and resuming the launcher releases the pending action, which starts the gallery.
        launcher.pause().resume();
        Intent opened = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(PACKAGE + "." + GALLERIES[3], opened.getComponent().getClassName());

        // The gallery is started from the intent the launcher produced, and its thumbnail tap must
        // likewise wait for a pause and resume.
        ActivityController<? extends Activity> grid = start(opened);
        thumbnailCell(grid.get(), 0).performClick();
        assertNull(shadowOf(grid.get()).getNextStartedActivity());
        grid.pause().resume();
        assertTrue(shadowOf(grid.get()).getNextStartedActivity().getComponent().getClassName().endsWith("_Content"));
    }
}
