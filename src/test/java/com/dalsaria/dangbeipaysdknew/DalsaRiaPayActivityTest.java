package com.dalsaria.dangbeipaysdknew;

import static com.seltatro.snake.rtv.RTVHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.standin.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay screen's result contract against the pay server stand-in (the paid case: RTVHelperTest.pay...). */
@RunWith(RobolectricTestRunner.class)
public class DalsaRiaPayActivityTest {
    private DalsaRiaPayActivity pay;

    @Before
    public void open() {
        PayServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalsaRiaPayActivity.class)
                .putExtra("PID", "skin6").putExtra("Pname", "金蛇").putExtra("Pprice", "600")
                .putExtra("Pdesc", "5").putExtra("Pchannel", "dalsaria").putExtra("order", "test" + System.nanoTime());
        pay = Robolectric.buildActivity(DalsaRiaPayActivity.class, intent).setup().get();
        // A Pprice of 600 shows as ¥6.0: the screen divides the price extra by 100.
        assertEquals("¥6.0", ((TextView) pay.findViewById(R.id.dalsaria_pay_price)).getText().toString());
        // trades maps trade number to order id, as the later containsKey on Out_trade_no shows, so
        // this waits for the order among the values.
        waitFor(() -> PayServer.trades.containsValue(intent.getStringExtra("order")));
    }

    @Test
    public void backCancels() {
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        // Back finishes the screen at once with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void checkingAnUnpaidOrderAnswersNotPaidWithTheTradeNumber() {
        pay.findViewById(R.id.dalsaria_pay_check).performClick();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // An unpaid check still finishes with RESULT_OK; the state is in the "back" extra, 2 here,
        // where the default 0 would mean the extra is missing.
        assertEquals(2, shadowOf(pay).getResultIntent().getIntExtra("back", 0));
        assertTrue(PayServer.trades.containsKey(shadowOf(pay).getResultIntent().getStringExtra("Out_trade_no")));
    }
}
