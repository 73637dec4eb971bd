/*
 * Shows a grid of products fetched from the server and runs purchases for them. loadProducts fills
 * a ProductAdapter; tapping an item may first show its detail text, then handlePurchase branches
 * on price type. Money items go through BillingHelper's purchase flow, whose listener reports the
 * purchase to the server and consumes it only after the server accepts. Coin items are checked
 * against the player's coin balance, confirmed, and sent straight to the server. purchaseLock
 * guards billing setup, listener creation and activity results.
 */
package ir.vallaren.wow.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daasuu.ei.Ease;
import com.etsy.android.grid.StaggeredGridView;

import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Product;
import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.DataRunnable;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.HotDataLoader;
import ir.vallaren.wow.Tools.UiUtils;
import ir.vallaren.wow.Tools.ViewAnimator2;
import ir.vallaren.wow.Tools.VolleyImageManager;
import ir.vallaren.wow.Widget.NetworkOriginalImageView;
import ir.vallaren.wow.billing.BillingHelper;
import ir.vallaren.wow.billing.BillingResult;
import ir.vallaren.wow.billing.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

public class Shop extends BaseActivity {

    StaggeredGridView productGrid;
    Button giftButton;
    /**
     * Product list from the last successful load, the same items handed to the adapter.
     */
    List<Product> products;
    /**
     * Static, so one helper is shared across instances and replaced each time onCreate runs
     * initBilling.
     */
    private static BillingHelper billingHelper;

    /**
     * Built in initBilling and passed to every money purchase flow.
     */
    public BillingHelper.PurchaseListener purchaseListener;
    /**
     * Request code given to each launch of the money purchase flow.
     */
    private int requestCode = 1000;
    /**
     * Single monitor held around billing setup, listener creation and onActivityResult.
     */
    final Object purchaseLock = new Object();
    /**
     * Loading dialog shown while a money purchase flow is open; the purchase listener dismisses
     * it.
     */
    Dialog purchaseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);
        // Order matters: views are bound before loadProducts styles giftButton, and billing is set
        // up before the grid can offer any item, so purchaseListener exists by the first tap.
        bindViews();
        initBilling();
        loadProducts();
        bindBackButton();
    }

    private void bindViews() {
        productGrid = (StaggeredGridView) findViewById(R.id.sgvMain);
        giftButton = (Button) findViewById(R.id.btnGift);
    }

    private void bindBackButton() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * Requests the product list. An error shows the server's message and closes the shop, a
     * failure closes it without a message, and success fills the grid with a new adapter.
     */
    private void loadProducts() {
        applyTypefaces();
        new HotDataLoader.Builder(this)
                .addAuthParams(buildProductParams())
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showDialog(Shop.this, getPayload().getError().getTitle(), getPayload().getError().getMessage(), getString(R.string.OK));
                        // Closes the shop behind the dialog since there is no product list to
                        // show.
                        Shop.this.finish();
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        products = getPayload().getSuccess().getProducts();
                        ProductAdapter adapter = new ProductAdapter(getBaseContext());
                        adapter.addAll(products);
                        productGrid.setAdapter(adapter);
                    }
                })
                .setOnFailure(new DataRunnable() {
                    @Override
                    public void run() {
                        Shop.this.finish();
                    }
                }).build().execute();
    }

    private void applyTypefaces() {
        giftButton.setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        ((TextView) findViewById(R.id.tvHeaderTitle)).setTypeface(FontProvider.getInstance(getBaseContext()).getTitleFont());
        setStatusBarColor(getResources().getColor(R.color.shop));
    }

    private Map<String, String> buildProductParams() {
        Map<String, String> data = new HashMap<>();
        data.put("method", HotDataLoader.ApiMethod.getProduct.toString());
        return data;
    }

    /**
     * Creates the billing helper, starts its setup and builds the listener that money purchases
     * report back to.
     */
    private void initBilling() {
        billingHelper = new BillingHelper(this, "YOUR_BILLING_PUBLIC_KEY");
        synchronized (purchaseLock) {
            billingHelper.startSetup(new BillingHelper.QueryListener() {
                @Override
                public void onFinished(BillingResult result) {
                    if (result.isSuccess()) {
                    }
                }
            });
        }

        synchronized (purchaseLock) {
            purchaseListener = new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase info) {
                    if (result.isSuccess()) {
                        // A successful store purchase is reported to the server with its SKU,
                        // payload and token, showing progress and errors.
                        startBillingPurchase(info, true);
                    }
                    // The loading dialog is dismissed whether or not the purchase succeeded.
                    if (purchaseDialog != null)
                        dismissDialog(purchaseDialog);
                }
            };
        }
    }

    /**
     * Sends a completed store purchase to the server as a buyProduct call; showProgress drives
     * both the progress indicator and error display.
     */
    private void startBillingPurchase(final Purchase purchase, boolean showProgress) {
        new HotDataLoader.Builder(this)
                .addAuthParams(buildPurchaseParams(purchase.getSku(), purchase.getPayload(), purchase.getToken()))
                .setShowProgress(showProgress)
                .setShowErrors(showProgress)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showDialog(Shop.this, getPayload().getError().getTitle(), getPayload().getError().getMessage(), getString(R.string.OK));
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(Shop.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                        // Consumption happens only after the server accepts the purchase, so a
                        // purchase the server rejects stays unconsumed.
                        billingHelper.consume(purchase, null);
                    }
                }).build().execute();
    }

    /**
     * Buys a coin-priced product through the server; there is no store receipt, so payload and
     * token go as empty strings.
     */
    private void startProductPurchase(final Product product, boolean showProgress) {
        new HotDataLoader.Builder(this)
                .addAuthParams(buildPurchaseParams(product.getSku(), "", ""))
                .setShowProgress(showProgress)
                .setShowErrors(showProgress)
                .setOnError(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showDialog(Shop.this, getPayload().getError().getTitle(), getPayload().getError().getMessage(), getString(R.string.OK));
                    }
                })
                .setOnSuccess(new DataRunnable() {
                    @Override
                    public void run() {
                        UiUtils.showToast(Shop.this, getPayload().getSuccess().getMessage(), Toast.LENGTH_SHORT);
                    }
                }).build().execute();
    }

    /**
     * Both purchase paths share this buyProduct request; only the SKU, payload and token differ.
     */
    private Map<String, String> buildPurchaseParams(String productSku, String payload, String purchaseToken) {
        Map<String, String> data = new HashMap<>();
        data.put("method", HotDataLoader.ApiMethod.buyProduct.toString());
        data.put("sku", productSku);
        data.put("payload", payload);
        data.put("token", purchaseToken);
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (purchaseLock) {
            // With no helper the result is dropped; a result the helper handles also stops here,
            // and only other results reach the superclass.
            if (billingHelper == null || (billingHelper.handleActivityResult(requestCode, resultCode, data)))
                return;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the back sound for both the system back key and the header back button, which
        // calls this method.
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }

    /**
     * Adapter that renders each product card; the resource id 0 is never used because getView
     * inflates its own layout.
     */
    private class ProductAdapter extends ArrayAdapter<Product> {
        public ProductAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Drop-down rows reuse the normal card view.
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Fonts and strike-through are set only when a card is first inflated, since
                // recycled views keep them.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_item2, null);
                TextView txtName = (TextView) convertView.findViewById(R.id.tvName);
                TextView txtCoin = (TextView) convertView.findViewById(R.id.tvPrice);
                TextView txtCoinType = (TextView) convertView.findViewById(R.id.tvPriceType);
                TextView txtOff = (TextView) convertView.findViewById(R.id.tvOff);
                txtName.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                txtCoin.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmBoldFont());
                txtCoinType.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                txtOff.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                // The old price takes the price field's paint flags plus strike-through.
                txtOff.setPaintFlags(txtCoin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Lookups repeat here because recycled views skip the block above.
            TextView txtCoin = (TextView) convertView.findViewById(R.id.tvPrice);
            TextView txtName = (TextView) convertView.findViewById(R.id.tvName);
            TextView txtOff = (TextView) convertView.findViewById(R.id.tvOff);
            TextView txtCoinType = (TextView) convertView.findViewById(R.id.tvPriceType);
            final NetworkOriginalImageView imageView = (NetworkOriginalImageView) convertView.findViewById(R.id.ivItem);
            imageView.setImageUrl(getItem(position).getLink(),
                    VolleyImageManager.getInstance(getBaseContext()).getImageLoader());
            txtName.setText(UiUtils.toPersianDigits(getItem(position).getTitle()));
            //price type
            if (getItem(position).getPriceType() == Product.PriceType.money) {
                txtCoinType.setText(R.string.MONEY);
            } else {
                txtCoinType.setText(R.string.COIN);
            }
            //off
            if (getItem(position).getOff() > 0) {
                // Integer division drops the remainder before scaling. Price 2500 with off 20
                // gives onePercent 25 and shows 80 × 25 = 2000; price 250 with off 10 gives
                // onePercent 2 and shows 180.
                int onePercent = getItem(position).getPrice() / 100;
                txtCoin.setText(UiUtils.toPersianDigits(
                        String.valueOf((100 - getItem(position).getOff())
                                * onePercent)));
                // The undiscounted price is shown struck through beside the discounted one.
                txtOff.setText(UiUtils.toPersianDigits(
                        String.valueOf(getItem(position).getPrice())));
                txtOff.setVisibility(View.VISIBLE);
            } else {
                txtCoin.setText(UiUtils.toPersianDigits(getItem(position).getPrice() + ""));
                txtOff.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind, so it captures the current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Feedback.getInstance(getBaseContext()).playClick();
                    // Products with detail text show it first, and that dialog's buy button leads
                    // to the same handlePurchase.
                    if (getItem(position).getDetail().length() > 0) {
                        showDescriptionDialog(getItem(position));
                    } else {
                        handlePurchase(getItem(position));
                    }
                }

                // Money items open the store flow behind a loading dialog. Coin items compare the
                // player's coins with the discounted price computed as in getView, then either
                // confirm or show a shortage dialog. Any other price type does nothing.
                private void handlePurchase(Product product) {
                    if (product.getPriceType() == Product.PriceType.money) {
                        // Kept in the field so purchaseListener can dismiss it when the flow ends.
                        purchaseDialog = showLoadingDialog();
                        billingHelper.launchPurchaseFlow(Shop.this, product.getSku(),
                                requestCode, purchaseListener, buildPayload(getBaseContext()));
                    } else if (product.getPriceType() == Product.PriceType.coin) {
                        int coinAmount = Player.getInstance(getContext()).getCoin();
                        int onePercent = getItem(position).getPrice() / 100;
                        // Example: 300 coins against price 400 with off 25 (onePercent 4, cost 75
                        // × 4 = 300) passes, since the check is greater-or-equal.
                        if (coinAmount >= (100 - getItem(position).getOff()) * onePercent) {
                            showConfirmDialog(product);
                        } else {
                            UiUtils.showDialog(Shop.this, getString(R.string.SHORTAGE_OF_COINS), getString(R.string.YOU_HAVE_NEED_MORE_COINS), getString(R.string.OK));
                        }
                    }
                }

                // Asks before spending coins: Buy sends the purchase with progress and closes the
                // dialog, while Cancel only closes it. The card pops in by scaling from half size
                // over 500 ms with a bounce.
                private void showConfirmDialog(final Product product) {
                    final Dialog dialog = new Dialog(Shop.this);
                    Window window = dialog.getWindow();
                    // The title feature must be requested before setContentView, which follows
                    // below.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_message);
                    final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                    final TextView btnApply = (TextView) dialog.findViewById(R.id.tvAccept);
                    final TextView btnCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                    dialog.findViewById(R.id.tvTitle).setVisibility(View.GONE);
                    tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                    btnCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                    btnApply.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                    tvMessage.setText(R.string.ARE_YOU_SURE_PAY);
                    btnCancel.setText(R.string.BIKHIAL);
                    btnApply.setText(R.string.BUY);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            dialog.cancel();
                        }
                    });
                    btnApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            startProductPurchase(product, true);
                            dialog.cancel();
                        }
                    });
                    new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                            .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                            .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                            .setInterpolator(Ease.BOUNCE_OUT)
                            .setDuration(500)
                            .build().start();
                    dialog.show();
                }

                // Developer payload for the store: the device's ANDROID_ID followed by a signed
                // random int, so a draw of -42 appends "-42".
                private String buildPayload(Context c) {
                    int randomNum = new SecureRandom().nextInt();
                    return Settings.Secure.getString(c.getContentResolver(),
                            Settings.Secure.ANDROID_ID) + randomNum;
                }

                // Shows the product's detail text. Buy continues into handlePurchase, so a money
                // item still needs the store flow and a coin item still passes the balance check
                // and confirm dialog.
                private void showDescriptionDialog(final Product product) {
                    final Dialog dialog = new Dialog(Shop.this);
                    Window window = dialog.getWindow();
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_message);
                    final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                    final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                    final TextView btnApply = (TextView) dialog.findViewById(R.id.tvAccept);
                    final TextView btnCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                    tvTitle.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                    tvMessage.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmLightFont());
                    btnCancel.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                    btnApply.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
                    tvMessage.setText(product.getDetail());
                    tvTitle.setText(R.string.DESCRIPTION);
                    btnCancel.setText(R.string.BIKHIAL);
                    btnApply.setText(R.string.BUY);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            dialog.cancel();
                        }
                    });
                    btnApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Feedback.getInstance(getBaseContext()).playClick();
                            handlePurchase(product);
                            dialog.cancel();
                        }
                    });
                    new ViewAnimator2.AnimationBuilder(dialog.findViewById(R.id.dBase))
                            .addProperty(ViewAnimator2.ViewProperty.scaleY, 0.5f, 1f)
                            .addProperty(ViewAnimator2.ViewProperty.scaleX, 0.5f, 1f)
                            .setInterpolator(Ease.BOUNCE_OUT)
                            .setDuration(500)
                            .build().start();
                    dialog.show();
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            // Delegates to ArrayAdapter, so the count is the number of products added in
            // loadProducts.
            return super.getCount();
        }

    }
}
