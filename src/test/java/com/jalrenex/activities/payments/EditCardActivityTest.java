/*
 * Checks the edit-card screen. Five billing fields typed in are saved under their own keys in the
 * backend cards row, and the result intent carries the updated card. Reopening the screen from a
 * fresh card list shows the saved values. After the card is deleted through NetworkHelper, saving
 * again shows the backend's error and keeps the screen open, and the left action then closes it
 * with no result. firstCard and edit prepare each screen from the live card list.
 */
package com.jalrenex.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditCardActivityTest {

    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * View ids in the order followed by typed and keys in the test; the three arrays pair by
     * index.
     */
    private static final int[] FIELDS = {R.id.holder_name_et, R.id.address1_et, R.id.city_et, R.id.zip_et, R.id.country_et};

    /** The user's first card as the card list gives it to Payment methods. */
    private static PaymentCardModel firstCard(Application app) throws Exception {
        // Takes the first element of the reply's data array, so it throws if the user has no card;
        // a card must be added first.
        String json = Network.reply(cb -> NetworkHelper.getPaymentCards(app, cb)).getJSONArray("data").getJSONObject(0).toString();
        return new Gson().fromJson(json, PaymentCardModel.class);
    }

    private static EditCardActivity edit(Application app, PaymentCardModel card) {
        // The card travels in the intent under EDIT_CARD, and setup runs the screen through its
        // full start-up.
        Intent intent = new Intent(app, EditCardActivity.class).putExtra(PaymentMethodActivity.EDIT_CARD, card);
        return Robolectric.buildActivity(EditCardActivity.class, intent).setup().get();
    }

    @Test
    public void eachBillingFieldIsSavedUnderItsOwnKeyAndAGoneCardIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Network.await(() -> !PAUtils.getGUID(app).isEmpty());
        // Gives the user a card, so firstCard has something to return.
        Network.addCard(app, "4242424242424242");
        String[] typed = {"Ann Lee", "12 Oak St", "Oakland", "94601", "US"};

        EditCardActivity screen = edit(app, firstCard(app));
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) screen.findViewById(FIELDS[i])).setText(typed[i]);
        }
        screen.getRightActionButton().performClick();
        Network.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The updated card comes back under UPDATED_CARD, and its id finds the backend row.
        PaymentCardModel updated = shadowOf(screen).getResultIntent().getParcelableExtra(PaymentMethodActivity.UPDATED_CARD);
        assertEquals("94601", updated.getAddressZip());
        Map<String, String> stored = Network.backend().rows("cards").stream()
                .filter(c -> c.get("id").equals(updated.getId())).findFirst().get();
        String[] keys = {"name", "address_line1", "address_city", "address_zip", "address_country"};
        for (int i = 0; i < keys.length; i++) {
            // The key is the assertion message, so a failure names the field that landed under the
            // wrong key.
            assertEquals(keys[i], typed[i], stored.get(keys[i]));
        }

        // A fresh fetch must reflect the edit, so each field comes back prefilled with the typed
        // value.
        EditCardActivity again = edit(app, firstCard(app));
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(typed[i], ((EditText) again.findViewById(FIELDS[i])).getText().toString());
        }
        // Deletes the card on the backend while the screen still holds it, so the next save refers
        // to a card that no longer exists.
        Network.reply(cb -> NetworkHelper.deletePaymentCard(app, updated, cb));
        again.getRightActionButton().performClick();
        TextView popup = (TextView) again.getActionBar().getCustomView().findViewById(R.id.action_bar_popup_text);
        Network.await(() -> popup.getText().toString().equals("No such card"));
        assertFalse(again.isFinishing());
        // The left action finishes the screen without setting a result intent.
        again.getLeftActionButton().performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }
}
