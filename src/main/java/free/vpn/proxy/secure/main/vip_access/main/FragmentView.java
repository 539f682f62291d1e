/*
 * Shows three VIP offers (one, six and twelve months) and runs their Google Play purchase.
 * onCreateView binds the views and creates the Presenter, whose onViewCreated calls initVIPAccess;
 * that connects a BillingClient, and after a successful setup initPurchases queries the three
 * SKUs. initOffers then fills each card and stores its SkuDetails as the card's tag. A card click
 * reads that tag and launches the billing flow, and the result comes back to onPurchasesUpdated,
 * which consumes the purchase and hands the SKU id and token to the presenter for the server. A
 * swipe refresh repeats the whole setup with a new client.
 */
package free.vpn.proxy.secure.main.vip_access.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;

import java.util.ArrayList;
import java.util.List;

public class FragmentView extends Fragment implements
        Contract.View, PurchasesUpdatedListener, View.OnClickListener {

    /**
     * SKU id of the latest billing flow, set in startPurchase and sent along with the purchase
     * token once onPurchasesUpdated reports OK.
     */
    String currentPurchaseId;
    View view;
    ConstraintLayout clOneMonth;
    ConstraintLayout clSixMonth;
    ConstraintLayout clTwelveMonth;

    TextView tv_one_month_price;
    TextView tv_one_month_currency;

    TextView tv_six_month_price;
    TextView tv_six_month_currency;
    TextView tv_six_month_discount;
    TextView tv_six_month_discount_percent;

    TextView tv_twelve_month_price;
    TextView tv_twelve_month_currency;
    TextView tv_twelve_month_discount;
    TextView tv_twelve_month_discount_percent;

    SwipeRefreshLayout srl;
    ImageView ivClose;

    /**
     * Product ids queried from Play; they are added in onCreateView and must match the case labels
     * in initOffers, or the returned details fill no card.
     */
    List<String> skuList  = new ArrayList<String >();

    Contract.Presenter mPresenter;

    /**
     * Replaced by a new client on every initVIPAccess call, including each swipe refresh.
     */
    BillingClient billingClient;
    TextView tvAdsPrivacyOptions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_to_vip, container, false);

        clOneMonth = view.findViewById(R.id.cl_one_month_subscribe);
        clSixMonth = view.findViewById(R.id.cl_six_month_subscribe);
        clTwelveMonth = view.findViewById(R.id.cl_12_month_subscribe);

        ivClose = view.findViewById(R.id.iv_drawer);
        ivClose.setOnClickListener(view -> mPresenter.onCloseFragmentClick());

        TextView tvTitle = view.findViewById(R.id.tv_title);

        // The title depends on the VIP flag stored in preferences, which
        // Presenter.onPurchaseUpdateSuccess sets after a confirmed purchase.
        tvTitle.setText(getString(App.getSp().isVIPEnable() ? R.string.lbl_update_to_vip : R.string.lbl_get_to_vip));

        ((ActivityView) getActivity()).llActionBar.setVisibility(View.GONE);

        srl = view.findViewById(R.id.srl);

        clOneMonth.setOnClickListener(this);
        clSixMonth.setOnClickListener(this);
        clTwelveMonth.setOnClickListener(this);

        srl.setOnRefreshListener(() -> mPresenter.onStartRefresh());

        tv_one_month_price = view.findViewById(R.id.tv_one_month_price);
        tv_one_month_currency = view.findViewById(R.id.tv_one_month_currency);

        tv_six_month_price = view.findViewById(R.id.tv_six_month_price);
        tv_six_month_currency = view.findViewById(R.id.tv_six_month_currency);
        tv_six_month_discount = view.findViewById(R.id.tv_six_month_discount);
        tv_six_month_discount_percent = view.findViewById(R.id.tv_six_month_discount_percent);

        tv_twelve_month_price = view.findViewById(R.id.tv_twelve_month_price);
        tv_twelve_month_currency = view.findViewById(R.id.tv_twelve_month_currency);
        tv_twelve_month_discount = view.findViewById(R.id.tv_twelve_month_discount);
        tv_twelve_month_discount_percent = view.findViewById(R.id.tv_twelve_month_discount_percent);

        skuList.add("vpn.free.1.vpn");
        skuList.add("vpn.free.6.vpn");
        skuList.add("vpn.free.12.vpn");

        // The privacy link is shown only outside the RU location and when the EEA helper needs
        // privacy options; even then a click opens the form only while App.isShowEeaAds is set.
        if (!App.isRuLocation && App.eeaHelper.isPrivacyOptionsRequired()) {
            tvAdsPrivacyOptions = view.findViewById(R.id.tv_eea_privacy);
            tvAdsPrivacyOptions.setOnClickListener(view -> {
                if (App.isShowEeaAds) {
                    App.eeaHelper.showPrivacyOptionForm(getActivity());
                }
            });
            tvAdsPrivacyOptions.setVisibility(View.VISIBLE);
        }

        // Created after every view is bound, because onViewCreated at once starts billing setup
        // and calls showRefresh, which needs srl.
        mPresenter = new Presenter(this);

        mPresenter.onViewCreated();

        return view;
    }

    /**
     * Makes the action bar visible again, since onCreateView hid it, then pops this fragment off
     * the back stack.
     */
    @Override
    public void closeFragment() {
        ((ActivityView) getActivity()).llActionBar.setVisibility(View.VISIBLE);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void initOffers(List<SkuDetails> skuDetailsList) {
        // The view updates are posted to the UI thread, whatever thread delivers the SKU details.
        getActivity().runOnUiThread(() -> {
            // Holds the one-month price once that item has been handled earlier in this loop, and
            // 0 until then; the six- and twelve-month discounts are computed from it.
            float oneMonthPriceAmount = 0;
            for (SkuDetails item: skuDetailsList) {
                // Play gives prices in micros, so 4990000 becomes 4.99.
                float priceAmount = item.getPriceAmountMicros() / 1000000f;

                switch (item.getSku()) {
                    case "vpn.free.1.vpn": {
                        oneMonthPriceAmount = priceAmount;
                        clOneMonth.setTag(item);
                        tv_one_month_price.setText(item.getOriginalPrice());
                        tv_one_month_currency.setText(
                                String.format("%.2f ", (priceAmount)) +
                                        item.getPriceCurrencyCode() + "/" +
                                        getString(R.string.lbl_cur_prefix)
                        );
                        break;
                    }
                    case "vpn.free.6.vpn": {
                        clSixMonth.setTag(item);

                        // Example: one month at 4.99 and six months at 23.99 give fullPrice 29.94
                        // and percent (29.94 - 23.99) / 29.94 * 100 ≈ 19.87, shown rounded up to
                        // 20; the per-month text is 23.99 / 6 formatted as "4.00".
                        float fullPrice = oneMonthPriceAmount*6;
                        float percent = ((fullPrice - priceAmount) / fullPrice) * 100;

                        tv_six_month_price.setText(item.getOriginalPrice());
                        tv_six_month_currency.setText(
                                String.format("%.2f ", (priceAmount/6)) +
                                        item.getPriceCurrencyCode() + "/" +
                                        getString(R.string.lbl_cur_prefix)
                        );
                        // The separate discount view is hidden; the saving appears only in the
                        // percent text, built from the lbl_safe_money format with the rounded-up
                        // percent and a "%" sign.
                        tv_six_month_discount.setVisibility(View.GONE);
                        tv_six_month_discount_percent.setText(
                                String.format(
                                        getString(R.string.lbl_safe_money),
                                        (float) Math.ceil(percent),
                                        "%"
                                )
                        );

                        break;
                    }
                    case "vpn.free.12.vpn": {
                        clTwelveMonth.setTag(item);

                        // Example: one month at 4.99 and twelve months at 35.99 give fullPrice
                        // 59.88 and percent ≈ 39.90, rounded up to 40; the per-month text is 35.99
                        // / 12 formatted as "3.00".
                        float fullPrice = oneMonthPriceAmount*12;
                        float percent = ((fullPrice - priceAmount) / fullPrice) * 100;

                        tv_twelve_month_price.setText(item.getOriginalPrice());
                        tv_twelve_month_currency.setText(
                                String.format("%.2f ", (priceAmount/12)) +
                                        item.getPriceCurrencyCode() + "/" +
                                        getString(R.string.lbl_cur_prefix)
                        );
                        tv_twelve_month_discount.setVisibility(View.GONE);
                        tv_twelve_month_discount_percent.setText(
                                String.format(
                                        getString(R.string.lbl_save_money_12),
                                        (float) Math.ceil(percent),
                                        "%"
                                )
                        );
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void showRefresh() {
        srl.setRefreshing(true);
    }

    @Override
    public void hideRefresh() {
        srl.setRefreshing(false);
    }

    @Override
    public void initVIPAccess() {
        // Purchase results from this client are forwarded to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener((billingResult, list) -> onPurchasesUpdated(billingResult,list))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The offers are loaded only after setup reports OK; any other code leaves the
                // spinner running until a refresh.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    initPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; nothing here reconnects, so a swipe refresh is what
                // builds and connects a new client.
                Log.d("VPNCheetah", "[onBillingSetupFinished] FAIL");
            }
        });

    }

    @Override
    public void initPurchases() {

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // The products are one-time in-app items, which is why onPurchasesUpdated consumes each
        // one after purchase.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        showRefresh();

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // The spinner is hidden only on success; on failure the debug message is
                        // toasted and any exception from showing the toast is ignored.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("this", "skuDetailsList size " + skuDetailsList.size());
                            initOffers(skuDetailsList);
                            hideRefresh();
                        }
                        else {
                            try {
                                Toast.makeText(getContext(), billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e) { }
                        }
                    }
                });
    }

    @Override
    public void startPurchase(SkuDetails skuDetails) {
        try {
            // Stored before the flow starts, because the purchase result arrives later in
            // onPurchasesUpdated, which has no other way to get the SKU id.
            currentPurchaseId = skuDetails.getSku();
            BillingFlowParams.Builder param = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails);
            // The launch response code is discarded; the outcome is delivered only through
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(
                    getActivity(), param.build()).getResponseCode();
        } catch (Exception ex) {
            // A card clicked before the offers load has a null tag, and the resulting exception
            // from getSku is caught and printed here.
            ex.printStackTrace();
        }
    }

    @Override
    public void showSendPurchaseInfoSuccess() {
        try {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.lbl_success),
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {}
    }

    @Override
    public void showSendPurchaseInfoFail() {
        try {
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.lbl_fail),
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {}
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> list) {
        // Any non-OK code, including a user cancel, leads to the fail toast in the else branch.
        int responseCode = billingResult.getResponseCode();
        try {
            if (responseCode == BillingClient.BillingResponseCode.OK) {

                // Only the first purchase in the list is consumed and reported.
                final ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(list.get(0)
                                        .getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = (consumeResult, purchaseToken)
                        -> Log.d("VPNCheetah", "[onPurchasesUpdated] [onConsumeResponse]"+
                        consumeResult.getDebugMessage());

                // Consuming an in-app purchase lets the same product be bought again; the result
                // is only logged, and the presenter is notified below without waiting for it.
                billingClient.consumeAsync(consumeParams, listener);

                mPresenter.onPurchaseUpdateDone(currentPurchaseId, list.get(0).getPurchaseToken());
            } else {
                Toast.makeText(getContext(),
                        getActivity().getResources().getString(R.string.lbl_fail),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {}
        // Logged for every outcome, after the try block.
        Log.d("VPNCheetah", "[onPurchasesUpdated]" + billingResult.getDebugMessage());
    }

    @Override
    public void onClick(View view) {
        // The tag is the SkuDetails that initOffers set on the card.
        SkuDetails skuDetails = (SkuDetails) view.getTag();
        startPurchase(skuDetails);
    }
}
