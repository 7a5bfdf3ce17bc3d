/*
 * Drives the date-picking screen under Robolectric against the backend that Network.backend() sets
 * up once for the class. The single test presses save twice: once before any date is chosen and
 * once after a date is picked in the dialog. Each press must be refused with the message for the
 * first field that is still empty.
 */
package com.jalrenex.activities.discover.add_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void savingAsksForTheDateThenForTheTimes() throws Exception {
        // The first start has its guid: arriving in a later test, the reply would ask for a Stripe customer with this
        // test's application, for which VolleySingleton stops the request queue of the test then running.
        Network.await(() -> !PAUtils.getGUID(RuntimeEnvironment.getApplication()).isEmpty());
        DatePickerActivity dates = Robolectric.buildActivity(DatePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DatePickerActivity.class)).setup().get();
        TextView popup = (TextView) dates.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        // Nothing is chosen yet, so the save press is refused and the action bar popup names the
        // date as the missing field.
        dates.getRightActionButton().performClick();
        assertEquals(dates.getString(R.string.fill_date), popup.getText().toString());

        dates.findViewById(R.id.date_txt).performClick();
        Network.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so (2031, 0, 2) is 2 January 2031, which the field then
        // shows day first as 02-01-2031.
        day.updateDate(2031, 0, 2);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's queued callback, so the text field is updated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02-01-2031", ((TextView) dates.findViewById(R.id.date_txt)).getText().toString());
        dates.getRightActionButton().performClick();
        assertEquals(dates.getString(R.string.fill_time), popup.getText().toString());
        // Neither refused save closes the screen.
        assertFalse(dates.isFinishing());
    }
}
