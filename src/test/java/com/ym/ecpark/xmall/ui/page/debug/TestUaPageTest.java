/*
 * Covers the UA debug page. Empty input is refused with a toast. Then each of three preset buttons
 * fills the input, apply saves it, and a fresh ConfigCache must read back a UA containing that
 * preset's mark. Each save opens a dialog: the first two are dismissed with the positive button,
 * and the third's negative button restarts. Because the restart calls System.exit, a temporary
 * SecurityManager turns the exit into ExitRefused so its status can be checked. The test then
 * checks that the activity is finishing, that an RTC alarm for MainActivity is set about one
 * second ahead, and that the saved UA survives destroying the activity.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.config.ConfigCache;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class TestUaPageTest {

    /** Exit requests refused, so the page's System.exit shows up as an exception here. */
    private static class ExitRefused extends SecurityException {
        /**
         * Exit status captured from checkExit; the test requires 0.
         */
        final int status;

        ExitRefused(int status) {
            this.status = status;
        }
    }

    /**
     * Three presets saved in turn through the settings store; an empty UA is refused; the third
     * save's restart schedules MainActivity through AlarmManager and asks the process to exit.
     */
    @Test
    public void savesPresetsThenSchedulesRestartAndExits() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            AppContext.getInstance().getPageLogicManager().openPage(9999);
            run.idle(300);
            run.currentPage().c0().findViewById(R.id.debug_ua_button).performClick();
            run.idle(300);
            View page = run.currentPage().c0();
            assertTrue(((TextView) page.findViewById(R.id.current_ua_text)).getText().toString().startsWith("当前ua:"));

            ((TextView) page.findViewById(R.id.ua_input_text)).setText("");
            page.findViewById(R.id.apply_ua_button).performClick();
            assertEquals("UA不能为空", ShadowToast.getTextOfLatestToast());

            int[] presets = {R.id.apply_ua_button1, R.id.apply_ua_button2, R.id.apply_ua_button3};
            String[] marks = {"Windows NT 6.2", "iPhone OS 8_0_2", "GT-I9300"};
            // Holds the last dialog after the loop, because the third one is left open for the
            // restart step.
            Dialog dialog = null;
            for (int i = 0; i < 3; i++) {
                page.findViewById(presets[i]).performClick();
                page.findViewById(R.id.apply_ua_button).performClick();
                // A new ConfigCache per check reads the saved value back instead of trusting the
                // page's own display.
                assertTrue(new ConfigCache().getCacheUa().contains(marks[i]));
                dialog = ShadowDialog.getLatestDialog();
                if (i < 2) {
                    dialog.findViewById(R.id.btn_positive).performClick(); // "not now"
                }
            }

            SecurityManager previous = System.getSecurityManager();
            ExitRefused exit = null;
            // checkPermission is overridden to do nothing, so installing this manager blocks no
            // other operation in the test; only checkExit throws.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitRefused(status);
                }
            });
            // Read before the click, so clicked + 1000 is a lower bound for the trigger time; the
            // upper bound uses the clock after the click.
            long clicked = System.currentTimeMillis();
            try {
                dialog.findViewById(R.id.btn_negative).performClick(); // restart
            } catch (ExitRefused e) {
                exit = e;
            } finally {
                // Restored in finally, so the exit-blocking manager is removed even if the click
                // throws something other than ExitRefused.
                System.setSecurityManager(previous);
            }
            assertEquals(0, exit.status);
            assertTrue(activity.isFinishing());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            // The shadow keeps the alarms that were scheduled, and the next one must use
            // wall-clock RTC time.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.getType());
            // one second after the tap
            assertTrue(alarm.getTriggerAtMs() >= clicked + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
            // The alarm's PendingIntent must target MainActivity, checked through the intent the
            // shadow saved.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // the hub released with the activity, the settings store still holds the third preset
            run.controller.pause().stop().destroy();
            assertTrue(new ConfigCache().getCacheUa().contains("GT-I9300"));
        } finally {
            run.stop();
        }
    }
}
