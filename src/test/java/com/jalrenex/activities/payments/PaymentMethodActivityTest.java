/*
 * Drives the saved-cards screen end to end against the test backend. A newly signed-up user with
 * two cards opens it from the main menu. The test then checks that the action bar title clears
 * Cancel and what the list shows. It also checks that swiping leaves only one row open, that
 * Delete removes a card on the backend and that Edit hands the remaining card to EditCardActivity.
 * Every step waits on real replies through Network.await, so each check relies on the previous one
 * having left the list in the state it expects.
 */
package com.jalrenex.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.activities.Network;
import com.jalrenex.activities.R;
import com.jalrenex.activities.discover.MainActivity;
import com.jalrenex.activities.models.PaymentCardModel;
import com.jalrenex.activities.payments.adapter.swipehelper.SwipeListView;
import com.jalrenex.activities.utils.PAUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodActivityTest {

    /**
     * Obtains the Network helper's backend once for the class, before any test sends a request.
     */
    @BeforeClass
    public static void backend() {
        Network.backend();
    }

    /**
     * Reads how far the front layer of the child row at this index has slid sideways: below 0
     * means the row is swiped open over its delete and edit buttons, and 0 means closed. The index
     * is a child index, so it matches the adapter position only while the list is unscrolled.
     */
    private static float front(SwipeListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.front).getTranslationX();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void theMenuListsSavedCardsOneOpenAtATimeToDeleteOrEdit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The base-36 nanosecond suffix gives each run a username no earlier run took; for
        // example, nanoTime 1000000 gives "lfls".
        Network.signUp(app, "cards" + Long.toString(System.nanoTime(), 36));
        Network.addCard(app, "4242424242424242");
        Network.addCard(app, "5555555555554444");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.getWindow().getDecorView().findViewById(android.R.id.list);
        // Clicks the menu row at position 2 with a view built fresh from the adapter. Robolectric
        // only records the started intent, so the intent is checked and then used to build the
        // payments screen.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), next.getComponent().getClassName());

        PaymentMethodActivity screen = Robolectric.buildActivity(PaymentMethodActivity.class, next).setup().get();
        View bar = screen.getActionBar().getCustomView();
        View cancel = bar.findViewById(R.id.actionbar_action_left);
        int[] title = new int[2];
        int[] left = new int[2];
        bar.findViewById(R.id.title_actionbar).getLocationOnScreen(title);
        cancel.getLocationOnScreen(left);
        // Cancel's right edge is its left x plus its width, and the title must start at or after
        // it; for example, Cancel at x=0 with width 120 needs the title at x>=120.
        assertTrue("the title clears Cancel", title[0] >= left[0] + cancel.getWidth());
        SwipeListView list = (SwipeListView) screen.findViewById(R.id.payment_list);
        // The cards arrive asynchronously, so the list is polled until both rows are laid out
        // before any row is read.
        Network.await(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Visa **** **** **** 4242", ((TextView) list.getChildAt(0).findViewById(R.id.card_number)).getText());

        Network.swipe(list, 0);
        assertTrue(front(list, 0) < 0);
        // Opening the second row must close the first, with its front back at exactly 0, so only
        // one row is ever open.
        Network.swipe(list, 1);
        assertTrue(front(list, 1) < 0);
        assertEquals(0f, front(list, 0), 0f);

        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        Network.await(() -> list.getCount() == 1);
        // The backend's cards rows are matched by a customer_id built from the user's GUID plus
        // "-0". Exactly one of the two cards must remain after the delete.
        String customer = PAUtils.getGUID(app) + "-0";
        assertEquals(1, Network.backend().rows("cards").stream().filter(c -> c.get("customer_id").equals(customer)).count());
        // A delete must leave RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Network.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EditCardActivity.class.getName(), edit.intent.getComponent().getClassName());
        // After the delete, the only row is the second card, so Edit must start EditCardActivity
        // for a result with that card's model under EDIT_CARD, last four 4444.
        PaymentCardModel card = edit.intent.getParcelableExtra(PaymentMethodActivity.EDIT_CARD);
        assertEquals("4444", card.getLast4());
    }
}
