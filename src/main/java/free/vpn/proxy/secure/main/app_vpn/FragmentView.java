/*
 * Screen that lists the launchable apps, each with a switch. onCreateView creates the Presenter,
 * which loads the apps on a background thread and calls showAppList. showAppList moves to the UI
 * thread, adds a header pane and builds an AppAdapter whose listener sends the disable list back
 * to the presenter to be saved. A search box is shown and wired only when VIP is enabled. The
 * activity's llActionBar is hidden while this screen is open, and closeFragment shows it again
 * before popping the back stack.
 */
package free.vpn.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FragmentView extends Fragment implements Contract.View {

    Contract.Presenter mPresenter;
    ListView listView;
    TextView tvHeader;
    ImageView ivBack;

    AppAdapter mAppAdapter;
    RelativeLayout rlSearch;
    EditText etSearch;
    ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);
        listView = view.findViewById(R.id.lv_servers);

        // Lets the ListView use the adapter's filter.
        listView.setTextFilterEnabled(true);
        tvHeader = view.findViewById(R.id.tv_title);
        tvHeader.setText(R.string.menu_vpn);
        ivBack = view.findViewById(R.id.iv_drawer);
        // The lambda reads mPresenter when it is clicked, so it is fine that the presenter is
        // assigned on a later line.
        ivBack.setOnClickListener((iv) -> mPresenter.onBackButtonClick());

        mPresenter = new Presenter(this);
        // The VIP flag is checked once, when the view is created. Without VIP, rlSearch and
        // etSearch stay null and the search bar keeps its layout visibility.
        if (App.getSp().isVIPEnable()) {
            rlSearch = view.findViewById(R.id.rl_search);
            rlSearch.setVisibility(View.VISIBLE);
            etSearch = view.findViewById(R.id.et_search);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter exists only once the app list has loaded.
                    if (mAppAdapter != null) mAppAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // pb must be assigned before onViewCreated starts the load, because showAppList hides it
        // when the list arrives.
        pb = view.findViewById(R.id.pb);
        mPresenter.onViewCreated();
        ((ActivityView) getActivity()).llActionBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void closeFragment() {
        ((ActivityView) getActivity()).llActionBar.setVisibility(View.VISIBLE);
        // Pops the back stack right away instead of scheduling it.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void showAppList(List<ApplicationInfo> listApp, List<String> listVPNApps, List<String> listVPNAppsDisable, boolean isVIPEnable) {
        try {
            // The repository calls this from its worker thread, so all view work is posted to the
            // UI thread. The try only covers posting, for example when getActivity() returns null
            // after the fragment is detached. Exceptions thrown inside the lambda happen later and
            // are not caught here.
            getActivity().runOnUiThread(() -> {

                View viewHeader = getLayoutInflater().inflate(R.layout.app_item_header, null);
                ConstraintLayout conDescription = viewHeader.findViewById(R.id.cl_vip_pane);
                ConstraintLayout conGetVip = viewHeader.findViewById(R.id.cl_open_vip_access);

                //Get VIP
                ConstraintLayout button = viewHeader.findViewById(R.id.cl_open_vip_access);
                // The header's get-VIP pane and the continue button below both lead to
                // onGetVipClick.
                button.setOnClickListener((v) -> mPresenter.onGetVipClick());


                Button btnContinueVIP = viewHeader.findViewById(R.id.btn_continue_vip);
                // When Utils.isRuLocation() is true, the continue button is hidden.
                if (Utils.isRuLocation()) {
                    btnContinueVIP.setVisibility(View.GONE);
                }

                btnContinueVIP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.onGetVipClick();
                    }
                });

                // The header is added before setAdapter. ListView then shows it above the app
                // rows.
                listView.addHeaderView(viewHeader);
                // Lists passed in as null become empty lists inside the adapter. The listener
                // reads the mAppAdapter field when a switch is tapped, and it is set by then.
                mAppAdapter = new AppAdapter(getContext(),
                        R.layout.app_item,
                        listApp,
                        listVPNApps,
                        listVPNAppsDisable,
                        (v) -> {
                            // After each toggle the whole disable list is saved, not just the
                            // changed package.
                            mPresenter.onAppListHasChanged(mAppAdapter.getVPNAppDisable());
                        }, listView);

                listView.setAdapter(mAppAdapter);

                // The VIP flag is read from preferences again instead of using the isVIPEnable
                // parameter. It selects either the description pane or the get-VIP pane.
                if (App.getSp().isVIPEnable()) {
                    conDescription.setVisibility(View.VISIBLE);
                    conGetVip.setVisibility(View.GONE);
                } else {
                    conDescription.setVisibility(View.GONE);
                    conGetVip.setVisibility(View.VISIBLE);
                }
                if (App.userAccount != null) {
                    TextView tvExp = conDescription.findViewById(R.id.textView29);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    // The expiry date is stored as a string of Unix seconds and multiplied by 1000
                    // to get milliseconds. For example, 1000000000 becomes 1000000000000.
                    long unix_seconds = Long.parseLong(App.userAccount.getVpn_plan_exp_date());
                    long unix_milliseconds = unix_seconds * 1000L;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(unix_milliseconds);
                    // The date is formatted as dd.MM.yyyy HH:mm in the device's default time zone
                    // and placed into the string resource.
                    tvExp.setText(String.format(getResources().getString(R.string.vip_n_05_06_2021_19_00), sdf.format(calendar.getTime())));
                }


                // The progress bar is hidden only after the list and header are set up.
                pb.setVisibility(View.GONE);
            });
        } catch (Exception ex) {

        }

    }


    @Override
    public void showVipFragment() {
        // Utils.isRuLocation() decides which of the activity's two VIP screens opens.
        if (Utils.isRuLocation()) {
            ((ActivityView) getActivity()).openVIPAccessRU();
        } else {
            ((ActivityView) getActivity()).openVIPAccess();
        }
    }
}
