/*
 * Runs a screen where the user either types an 8-character promo code or buys one on a shop page
 * inside a WebView, and then sees their VIP status. A typed code goes through checkCodeAndAuth to
 * the Presenter, which calls back showPB, hidePB, showVipPane, showErrorCode and hideKeyboard. The
 * buy and extend buttons hide every pane and load the shop page. The WebView client intercepts
 * each navigation: links containing "bank" go to an external app, and a "success-paymant" redirect
 * has its code submitted through the same Presenter path. The isBuyClick flag is shared between
 * that client and showVipPane, and it keeps the panes hidden after a purchase. onCreateView must
 * find all views before its own call to showVipPane.
 */
package free.vpn.proxy.secure.main.vip_access_ru.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as the click listener for the three buttons and as Contract.View, so the Presenter can
 * drive progress, panes and errors without knowing the layout.
 */
public class FragmentView extends Fragment implements View.OnClickListener, Contract.View {

    EditText etPromoCode;
    Contract.Presenter mPresenter;
    /**
     * Set to true when a code arrives from the payment redirect; showVipPane reads it once and
     * then resets it to false.
     */
    boolean isBuyClick = false;
    Button btnBuy, btnEnterCode, btnExtend;
    ConstraintLayout clEnterCode, clVipEnable, clMain;
    WebView wv;
    ProgressBar pb;
    TextView tvABTitle;


    public FragmentView() {
    }// Required empty public constructor



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_to_vip_ru, container, false);
        ((ActivityView)requireActivity()).llActionBar.setVisibility(View.GONE);
        view.findViewById(R.id.iv_drawer).setOnClickListener(v -> closeFragment());
        tvABTitle = view.findViewById(R.id.tv_title);
        // The title depends on the stored VIP flag; showVipPane repeats this so the title follows
        // each result.
        tvABTitle.setText(getString(App.getSp().isVIPEnable()?R.string.lbl_update_to_vip:R.string.lbl_get_to_vip));
        clEnterCode = view.findViewById(R.id.cl_enter_code);
        clVipEnable = view.findViewById(R.id.cl_vip_enable);
        clMain = view.findViewById(R.id.constraintLayout7);
        wv = view.findViewById(R.id.webView);
        // JavaScript, automatic window opening and DOM storage are switched on so the shop page
        // can run inside the WebView.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAllowContentAccess(true);
        // Sends a fixed desktop browser user agent with every WebView request.
        wv.getSettings().setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/116.0");

        btnBuy =view.findViewById(R.id.button4);
        btnEnterCode =view.findViewById(R.id.button3);
        btnExtend =view.findViewById(R.id.button31);
        pb = view.findViewById(R.id.progressBar2);
        btnEnterCode.setOnClickListener(this);
        btnExtend.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

        etPromoCode = view.findViewById(R.id.et_promocode);
        etPromoCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etPromoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits the code; returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkCodeAndAuth();
                    return true;
                }
                return false;
            }
        });
        // Runs after tvABTitle and the three panes are found, because it writes to all of them; it
        // does not use mPresenter, which is created on the next line.
        showVipPane();
        mPresenter = new Presenter(this);


        // A one-element array, because the anonymous client cannot assign to a captured local but
        // can change an array slot.
        final boolean[] isOpenedWithIntent = {false};



        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With FLAG_ACTIVITY_REQUIRE_NON_BROWSER, startActivity throws
                // ActivityNotFoundException when no app other than a browser can take the link,
                // and that sends control to the catch.
                if (url.contains("bank")){

                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                            startActivity(browserIntent);
                            isOpenedWithIntent[0] =true;
                        }catch (ActivityNotFoundException activityNotFoundException){
                            // no bank app installed: open the same link over https in the WebView
                            isOpenedWithIntent[0] =false;
                            url=url.replaceAll("bank.*:", "https:");
                        }




                }


                if (url.contains("success-paymant")){
                    // the purchased code is the last 8 characters of the redirect URL
                    String code = url.substring(url.length()-8,url.length());
                    // Marks the code as bought, so the next showVipPane keeps every pane hidden
                    // instead of showing the entry form again.
                    isBuyClick =true;
                    try {
                        // Pauses for three seconds before the code is submitted.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Takes the same route as a typed code, but the length check in
                    // checkCodeAndAuth is skipped and the progress bar is not shown.
                    mPresenter.onEnterCodeClick(code);
                }
                // If the link was not handed to an external app, the URL (possibly rewritten) is
                // loaded here; returning true stops the WebView from loading the original URL
                // itself.
                if (!isOpenedWithIntent[0]){
                    wv.loadUrl(url);
                    isOpenedWithIntent[0] = false;
                }
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() );

        return view;
    }

    /**
     * Restores the action bar that onCreateView hid, then pops this fragment off the back stack
     * synchronously.
     */
    public void closeFragment() {
        ((ActivityView)getActivity()).llActionBar.setVisibility(View.VISIBLE);

        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClick(View v) {
        // Buy and extend act the same way: the main, entry and VIP panes are hidden and only the
        // WebView with the shop page stays visible.
        if (v.getId()==R.id.button4 || v.getId()==R.id.button31) {
            clMain.setVisibility(View.GONE);
            clEnterCode.setVisibility(View.GONE);
            clVipEnable.setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);
            wv.loadUrl("https://vpn-shop.example/#/buy-code");
        }else {
            // The only other registered button is the enter-code button, so any other click
            // submits the typed code.
            checkCodeAndAuth();
        }
    }

    void openInCustomTabs(String url){
    }

    @Override
    public void showPB() {
        // Hides both panes while a request runs; hidePB shows both again, and the Presenter then
        // calls showVipPane to pick the one that should stay.
        clEnterCode.setVisibility(View.GONE);
        clVipEnable.setVisibility(View.GONE);
        pb.setVisibility( View.VISIBLE);
    }
    @Override
    public void hidePB() {
        clEnterCode.setVisibility(View.VISIBLE);
        clVipEnable.setVisibility(View.VISIBLE);
        pb.setVisibility( View.GONE);
    }

    @Override
    public void showVipPane() {
        tvABTitle.setText(getString(App.getSp().isVIPEnable()?R.string.lbl_update_to_vip:R.string.lbl_get_to_vip));
        ((ActivityView)getActivity()).showUserInfo();

        // The stored VIP flag chooses between the status pane and the entry pane; after a
        // purchase, both stay hidden.
        if (App.getSp().isVIPEnable()) {
            if (!isBuyClick) {
                clVipEnable.setVisibility(View.VISIBLE);
                clEnterCode.setVisibility(View.GONE);
            } else {
                clMain.setVisibility( View.GONE);
                clVipEnable.setVisibility( View.GONE);
                clEnterCode.setVisibility( View.GONE);
            }
            // The calendar starts at the current time, so when the expiry is missing or not
            // numeric, the text shows now; otherwise the expiry in seconds is multiplied by 1000,
            // for example 1700000000 becomes 1700000000000 ms.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTimeInMillis(Long.parseLong(App.userAccount.getVpn_plan_exp_date()) * 1000);
            } catch (Exception ignored) {
            }
            // Formats day, month, year, hour and minute in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            String text = formatter.format(calendar.getTime());
            ((TextView) clVipEnable.findViewById(R.id.textView21)).setText(String.format(getResources().getString(R.string.vip_n_05_06_2021_19_00), text)+"\n\nВы сможете продлить Vip-статус,\n" +
                    "когда он кончится");

        }else {
            if (!isBuyClick) {
                clVipEnable.setVisibility(View.GONE);
                clEnterCode.setVisibility(View.VISIBLE);
            }else {
                clVipEnable.setVisibility( View.GONE);
                clEnterCode.setVisibility(View.GONE);
            }
        }
        // Resetting here means only the first refresh after a purchase hides the panes.
        isBuyClick = false;

    }

    @Override
    public void showErrorCode() {
        Toast.makeText(getContext(),"Неверный или недействительный код!",Toast.LENGTH_SHORT).show();
        // Re-enables the enter button that checkCodeAndAuth disabled when it submitted the code.
        unlockButtonEnterCode();
    }

    void checkCodeAndAuth(){
        // Only input of exactly 8 characters is submitted, with no trimming; anything else gets
        // the error toast at once and no request.
        if(etPromoCode.getText().toString().length()==8) {
            mPresenter.onEnterCodeClick(etPromoCode.getText().toString());
            Toast.makeText(getContext(), "Проверяем код ...", Toast.LENGTH_LONG).show();
            showPB();
            lockButtonEnterCode();
        }else{
            Toast.makeText(getContext(),"Неверный или недействительный код!",Toast.LENGTH_SHORT).show();
            unlockButtonEnterCode();
        }
    }
    public void lockButtonEnterCode() {
        btnEnterCode.setEnabled(false);
    }

    public void unlockButtonEnterCode() {
        btnEnterCode.setEnabled(true);
    }

    @Override
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // When no view has focus, a new View is used so that a window token can still be read.
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
