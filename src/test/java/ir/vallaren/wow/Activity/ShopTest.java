/*
 * Opens Shop from Main and checks how products are shown and bought. Coin products are bought with
 * a confirm dialog and a buyProduct call with no billing data. Money products go through
 * BillingHelper, and only a paid answer is reported to the server and then consumed. The local
 * coin check runs before any dialog, but the server's own count decides the outcome. Coin totals
 * are read from both the ServerPlayer and the device's Player after settle.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;


import ir.vallaren.wow.AppTest;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.R;
import ir.vallaren.wow.billing.BillingHelper;
import ir.vallaren.wow.billing.Purchase;
import standin.GameServer;
import standin.ServerPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppTest {

    /**
     * openShop sets this field, so each test reads the coins the server holds for the player it
     * signed in.
     */
    private ServerPlayer player;

    /** Signs in, opens the shop from Main's shop title and waits for the product grid. */
    private Shop openShop() {
        player = signIn("تهمینه");
        Main main = startMain();
        tap(main, R.id.rlShop);
        Shop shop = next(main, Shop.class);
        settle();
        return shop;
    }

    /** The grid's row of the product at this position (coin_social, coin_image, coin_design, money_coin_500). */
    private static View row(Shop shop, int position) {
        return ((ViewGroup) shop.findViewById(R.id.sgvMain)).getChildAt(position);
    }

    private static void tapRow(Shop shop, int position) {
        row(shop, position).performClick();
        idle();
    }

    @Test
    public void playerBuysACoinProductFromMain() {
        Shop shop = openShop();
        final View row = row(shop, 1);
        assertEquals("عکس پروفایل", text(row, R.id.tvName));
        // The discounted price 160 is shown, with the old price 250 struck through; row 0 has no
        // discount, and row 3 is priced in money rather than coins.
        assertEquals("۱۶۰", text(row, R.id.tvPrice));
        assertEquals("سکه", text(row, R.id.tvPriceType));
        TextView old = row.findViewById(R.id.tvOff);
        assertEquals("۲۵۰", old.getText().toString());
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, row(shop, 0).findViewById(R.id.tvOff).getVisibility());
        assertEquals("تومان", text(row(shop, 3), R.id.tvPriceType));
        waitForImage((ImageView) row.findViewById(R.id.ivItem));

        tapRow(shop, 1);
        Dialog confirm = latestDialog();
        assertEquals(shop.getString(R.string.ARE_YOU_SURE_PAY), text(confirm, R.id.tvMessage));
        tap(confirm, R.id.tvAccept);
        settle();
        GameServer.Call buy = GameServer.lastCall("buyProduct");
        assertEquals("coin_image", buy.params.get("sku"));
        // A coin purchase sends an empty payload and token, since no billing is involved.
        assertEquals("", buy.params.get("payload"));
        assertEquals("", buy.params.get("token"));
        assertEquals("عکس پروفایل خریداری شد", latestToast());
        // The starting 200 coins less the 160 price leaves 40, on the server and on the device
        // alike.
        assertEquals(40, player.coin);
        assertEquals(40, Player.getInstance(shop).getCoin());
    }

    @Test
    public void coinCheckUsesTheDiscountedPriceAndShowsTheShortage() {
        Shop shop = openShop();
        // 159 is one short of the discounted 160, so the shortage dialog shows; at exactly 160 the
        // confirm dialog shows, so the check compares against the discounted price and accepts
        // equality.
        Player.getInstance(shop).setCoin(159);
        tapRow(shop, 1);
        assertEquals(shop.getString(R.string.SHORTAGE_OF_COINS), text(latestDialog(), R.id.tvTitle));

        Player.getInstance(shop).setCoin(160);
        tapRow(shop, 1);
        assertEquals(shop.getString(R.string.ARE_YOU_SURE_PAY), text(latestDialog(), R.id.tvMessage));
        latestDialog().cancel();

        // A product with a detail shows it first; its Buy runs the same check.
        tapRow(shop, 0);
        Dialog detail = latestDialog();
        assertEquals("نمایش صفحه‌های اجتماعی در پروفایل", text(detail, R.id.tvMessage));
        tap(detail, R.id.tvAccept);
        assertEquals(shop.getString(R.string.SHORTAGE_OF_COINS), text(latestDialog(), R.id.tvTitle));
        assertNull(GameServer.lastCall("buyProduct"));

        // The server refuses when its own count is short; its error shows with its title.
        Player.getInstance(shop).setCoin(300);
        tapRow(shop, 0);
        tap(latestDialog(), R.id.tvAccept);
        tap(latestDialog(), R.id.tvAccept);
        settle();
        assertEquals("خطا", text(latestDialog(), R.id.tvTitle));
        assertEquals(200, player.coin);
        assertFalse(player.social);
    }

    @Test
    public void moneyProductGoesThroughBillingWhichAnswersUnpaid() {
        Shop shop = openShop();
        // The consumed list is read as a baseline so only this test's purchases are counted.
        int consumed = BillingHelper.consumed().size();
        tapRow(shop, 3);
        settle();
        // An unpaid answer closes the purchase dialog and reports nothing to the server.
        assertFalse(shop.purchaseDialog.isShowing());
        assertNull(GameServer.lastCall("buyProduct"));
        assertEquals(consumed, BillingHelper.consumed().size());
        assertEquals(200, player.coin);

        // Only a test's own call makes the stand-in answer paid: the purchase is reported, then consumed.
        BillingHelper.answerPaidForTest("token-1");
        tapRow(shop, 3);
        settle();
        GameServer.Call buy = GameServer.lastCall("buyProduct");
        assertEquals("money_coin_500", buy.params.get("sku"));
        // The payload starts with the device's id, and the token is the one billing answered with.
        assertTrue(buy.params.get("payload").startsWith(DEVICE));
        assertEquals("token-1", buy.params.get("token"));
        Purchase purchase = BillingHelper.consumed().get(consumed);
        assertEquals("token-1", purchase.getToken());
        // The 500-coin pack raises 200 to 700.
        assertEquals(700, player.coin);

        // A purchase the server refuses (the same token again) is not consumed.
        BillingHelper.answerPaidForTest("token-1");
        tapRow(shop, 3);
        settle();
        // Only the first purchase was consumed: the baseline plus one.
        assertEquals(consumed + 1, BillingHelper.consumed().size());
        assertEquals(700, player.coin);
    }
}
