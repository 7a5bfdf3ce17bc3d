/*
 * Runs the add-card flow from Payment methods. Clicking add starts AddCardActivity for result with
 * REQUEST_ADD_CARD. A card number the backend rejects keeps that screen open with the backend's
 * message. The corrected number saves a cards row and finishes with RESULT_OK and a result intent.
 * Feeding that result back to PaymentMethodActivity makes its list show the new card.
 */
package com.jalrenex.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddCardActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    @Test
    public void aWrongNumberIsRefusedAndASavedCardIsListedByPaymentMethods() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        PaymentMethodActivity methods = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        Network.settle(app);
        methods.findViewById(R.id.add_card_container).performClick();
        ShadowActivity.IntentForResult add = shadowOf(methods).getNextStartedActivityForResult();
        // The request code must match, since Payment methods' result handling is keyed to it.
        assertEquals(PaymentMethodActivity.REQUEST_ADD_CARD, add.requestCode);

        // The add screen is built from the exact intent Payment methods started.
        AddCardActivity screen = Robolectric.buildActivity(AddCardActivity.class, add.intent).setup().get();
        // fields and typed are paired by index.
        int[] fields = {R.id.card_number_et, R.id.exp_month_et, R.id.exp_year_et, R.id.cvc_et, R.id.holder_name_et, R.id.zip_et};
        // The first number differs from the accepted one below only in its last digit.
        String[] typed = {"4242 4242 4242 4241", "12", "2099", "123", "Ann Lee", "94110"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(typed[i]);
        }
        screen.getRightActionButton().performClick();
        TextView popup = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        // The refusal comes from the request's reply, so the test waits for the popup.
        Network.await(() -> popup.getText().toString().equals("Your card number is incorrect."));
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.card_number_et)).setText("4242 4242 4242 4242");
        screen.getRightActionButton().performClick();
        Network.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent());
        // The saved card is found by a customer_id made of the app's guid followed by "-0"; its
        // name and address_zip show that the holder and zip fields reach the backend.
        Map<String, String> stored = Network.backend().rows("cards").stream()
                .filter(c -> c.get("customer_id").equals(PAUtils.getGUID(app) + "-0")).findFirst().get();
        assertEquals("Ann Lee", stored.get("name"));
        assertEquals("94110", stored.get("address_zip"));

        // Returns the add screen's result to Payment methods with the original request intent, as
        // the platform would.
        shadowOf(methods).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ListView list = (ListView) methods.findViewById(R.id.payment_list);
        // The list refreshes asynchronously; one row is expected, with its last four digits taken
        // from the saved number.
        Network.await(() -> list.getCount() == 1);
        assertEquals("4242", ((PaymentCardModel) list.getItemAtPosition(0)).getLast4());
    }
}
