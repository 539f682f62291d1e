/*
 * Hosts the server-list screen and carries out the presenter's instructions. onCreateView inflates
 * the layout and wires the tabs, the search field and the VIP buttons to the presenter, then
 * creates the presenter, which loads the list and calls back into the show and hide methods. Calls
 * that can come from a background thread (ping updates, tab styling, VIP pane) post their work to
 * the UI thread through the host activity, kept in mContext between onAttach and onDetach. Row
 * clicks reach onClick, because this fragment is passed to ServersAdapter as its listener.
 */
package free.vpn.proxy.secure.main.server_list;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.ActivityView;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FragmentView extends Fragment implements Contract.View, View.OnClickListener {

    /**
     * Set in onAttach and set to null in onDetach; runOnUiThread and the ActivityView navigation
     * calls all go through this reference.
     */
    private Activity mContext;
    /**
     * Read from the "free" argument; when true, onCreateView switches to the free tab after the
     * presenter's first load.
     */
    boolean isFreeTabDefault = false;
    /**
     * Stored by showVIPPane and passed with every chosen server in onClick.
     */
    boolean mIsVip;

    View viewHeader;
    TextView tvFree;
    TextView tvAll;
    TextView tvFavorite;

    /**
     * Shown when the list passed to showServerList is null or empty, when showing it throws, or
     * when the presenter reports an empty tab.
     */
    public TextView tvEmptyList;
    ProgressBar pb;

    EditText etSearch;
    /**
     * The click lambdas above read this field only when clicked, so they can be wired before the
     * presenter is assigned further down.
     */
    Contract.Presenter mPresenter;
    SwipeRefreshLayout srl;
    ListView listView;
    TextView tvPingTimeHeader;
    /**
     * Replaced on every showServerList call; filterList always filters the adapter most recently
     * set.
     */
    ServersAdapter mServersAdapter;
    ImageView ivBack;
    ConstraintLayout clOpenVipAccessFragment;
    ConstraintLayout clContinue;
    ConstraintLayout clGetVip;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        listView = view.findViewById(R.id.lv_servers);
        listView.setTextFilterEnabled(true);
        Bundle args = getArguments();
        // Defaults to false when the key is absent.
        isFreeTabDefault = args.getBoolean("free", false);

        clOpenVipAccessFragment = view.findViewById(R.id.cl_open_vip_access);
        // cl_open_vip_access is looked up again below as clGetVip, so both fields hold the same
        // view.
        clOpenVipAccessFragment.setOnClickListener(v -> mPresenter.onGetVipClick());
        tvAll = view.findViewById(R.id.tv_free2);
        tvFree = view.findViewById(R.id.tv_free);
        tvFavorite = view.findViewById(R.id.tv_favorites);
        tvEmptyList = view.findViewById(R.id.tv_empty_list);
        pb = view.findViewById(R.id.pb);
        tvAll.setOnClickListener(v -> mPresenter.onAllTabClick());
        tvFree.setOnClickListener(v -> mPresenter.onFreeTabClick());
        tvFavorite.setOnClickListener(v -> mPresenter.onFavoriteClick());
        srl = view.findViewById(R.id.srl);
        // The search row is shown and wired only when the VIP flag is set; otherwise etSearch
        // stays null.
        if (App.getSp().isVIPEnable()) {
            RelativeLayout rlSearch = view.findViewById(R.id.rl_search_server_list);
            rlSearch.setVisibility(View.VISIBLE);
            etSearch = view.findViewById(R.id.et_search);
            etSearch.setEnabled(true);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Passes the whole current text on each change; the presenter forwards it to
                    // filterList.
                    mPresenter.onSearchFieldChange(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        clContinue = view.findViewById(R.id.cl_vip_pane);
        clGetVip = view.findViewById(R.id.cl_open_vip_access);
        Button btnContinueVip = view.findViewById(R.id.btn_continue_vip);
        // Only the button's visibility depends on isRuLocation; its click listener is attached
        // either way.
        if (Utils.isRuLocation()){
            btnContinueVip.setVisibility(View.GONE);
        }
        btnContinueVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onGetVipClick();
            }
        });

        // onViewCreated shows the VIP pane and loads the list. With a cached list this draws the
        // All tab at once, so the free-tab switch below runs after it and replaces that list.
        mPresenter = new Presenter(this);
        mPresenter.onViewCreated();
        srl.setOnRefreshListener(() -> mPresenter.onServerListRefreshing());
        if (isFreeTabDefault) {
            mPresenter.onFreeTabClick();
        }
        return view;
    }

    @Override
    public void closeFragment() {
        // Exceptions from the cast or a null context are swallowed, so nothing happens then.
        try {
            ((ActivityView) mContext).openMainStartFragment();
        }catch (Exception ex){
        }
    }

    @Override
    public void invalidateServerItem(final int position, final Server server, final int min) {
        try {
            // Called from the presenter's ping thread, so the row update is posted to the UI
            // thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The presenter counts positions within its own list, so the header count
                        // is added. For example, item 0 with one header is list position 1.
                        View v = getViewByPosition(position + listView.getHeaderViewsCount(), listView);
                        TextView tvPing = v.findViewById(R.id.tv_server_ping_time);
                        tvPing.setVisibility(View.VISIBLE);
                        ConstrainLayoutWithDisableSupport cl1 = v.findViewById(R.id.cl1);
                        // With no ping result, the row's click listener is replaced by one that
                        // does nothing, so the row can no longer be chosen; the ping text is left
                        // unchanged.
                        if (server.getPingTime() == null) {
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        } else {
                            tvPing.setText(server.getPingTime() + "ms");
                            ImageView ivSignal = v.findViewById(R.id.iv_server_signal);
                            // The ping string is parsed as an int to pick the signal colour. A
                            // non-numeric value throws, and the inner catch drops the update.
                            ivSignal.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.parseInt(server.getPingTime()), mContext), PorterDuff.Mode.SRC_IN);
                        }
                        v.invalidate();
                    }catch(Exception ex){
                    }
                }
            });
        }catch(Exception ex){
        }
    }

    /**
     * Visible rows map to child indexes. For example, with first visible position 5 and 4
     * children, the last visible position is 8, and pos 7 returns the child at index 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        try {
            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                // Outside the visible range, the adapter builds a new view that is not attached to
                // the list.
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }catch(Exception ex){
            // If the adapter call throws, this falls back to the child index, which may be out of
            // range and then yields null.
            return listView.getChildAt(pos - firstListItemPosition);
        }
    }

    @Override
    public void showServerList(List<Server> serverList) {
        // Hidden first, and shown again below for a null or empty list or a failure.
        tvEmptyList.setVisibility(View.GONE);
        try {
            if (serverList != null) {
                mServersAdapter = new ServersAdapter(mContext, R.layout.server_item, serverList, this, listView);
                // The header is added only when none exists, so repeated calls don't stack
                // headers.
                if (listView.getHeaderViewsCount() == 0) {
                    viewHeader = getLayoutInflater().inflate(R.layout.server_item_header, null);
                    tvPingTimeHeader = viewHeader.findViewById(R.id.tv_ping_time);
                    viewHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the header turns on automatic server choice instead of
                            // choosing a row.
                            mPresenter.onServerAutoChooseClick(true);
                        }
                    });
                    listView.addHeaderView(viewHeader);
                }
                listView.setAdapter(mServersAdapter);

                if (serverList.size() == 0) {
                    tvEmptyList.setVisibility(View.VISIBLE);
                }
            } else {
                tvEmptyList.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            tvEmptyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(String error) {
        try {
            Toast toast = Toast.makeText(mContext, error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }catch (Exception ex){
        }
    }

    @Override
    public void showAllTab() {
        try {
            // Posted to the UI thread because the presenter also calls this from the list callback
            // path.
            mContext.runOnUiThread(() -> {
                try {
                    tvAll.setBackgroundResource(R.drawable.round_button_blue);
                    tvAll.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvFree.setBackgroundResource(R.drawable.round_button_white_1);
                    tvFree.setTextColor(mContext.getResources().getColor(R.color.black));
                    tvFavorite.setBackgroundResource(R.drawable.round_button_white_1);
                    tvFavorite.setTextColor(mContext.getResources().getColor(R.color.black));
                }catch(Exception ex){
                }
            });
        }catch (Exception ex){
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mContext is set only when the context is an Activity.
        if (context instanceof Activity)
            this.mContext = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    @Override
    public void showFreeTab() {
        mContext.runOnUiThread(() -> {
            try {
                tvFree.setBackgroundResource(R.drawable.round_button_blue);
                tvFree.setTextColor(getResources().getColor(R.color.white));
                tvAll.setBackgroundResource(R.drawable.round_button_white_1);
                tvAll.setTextColor(getResources().getColor(R.color.black));
                tvFavorite.setBackgroundResource(R.drawable.round_button_white_1);
                tvFavorite.setTextColor(getResources().getColor(R.color.black));
            }catch (Exception ex){

            }
        });
    }

    @Override
    public void showFavoriteTab() {
        mContext.runOnUiThread(() -> {
            try {
                tvFavorite.setBackgroundResource(R.drawable.round_button_blue);
                tvFavorite.setTextColor(getResources().getColor(R.color.white));
                tvAll.setBackgroundResource(R.drawable.round_button_white_1);
                tvAll.setTextColor(getResources().getColor(R.color.black));
                tvFree.setBackgroundResource(R.drawable.round_button_white_1);
                tvFree.setTextColor(getResources().getColor(R.color.black));
            }catch (Exception ex){
            }
        });
    }

    @Override
    public void stopRefreshing() {
        srl.setRefreshing(false);
    }

    @Override
    public void showVIPPane(boolean vipEnabled) {
        mIsVip = vipEnabled;
        // Visibility follows the stored VIP flag, not the vipEnabled argument.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clContinue.setVisibility(App.getSp().isVIPEnable() ? View.VISIBLE : View.GONE);
                clGetVip.setVisibility(App.getSp().isVIPEnable() ? View.GONE : View.VISIBLE);

                // update expire date
                if (App.userAccount != null) {
                    TextView tvContinue = clContinue.findViewById(R.id.textView29);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    // The expiry value is parsed as seconds and turned into milliseconds, for
                    // example "60" becomes 60000.
                    long endTimeMillis = Long.parseLong(App.userAccount.getVpn_plan_exp_date()) * 1000;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(endTimeMillis);
                    // The expiry is formatted as dd.MM.yyyy HH:mm and inserted into the string
                    // resource's format placeholder.
                    tvContinue.setText(String.format(getResources().getString(R.string.vip_n_05_06_2021_19_00), dateFormat.format(cal.getTime())));
                }
            }
        });
    }

    @Override
    public void showVipFragment() {
        // isRuLocation decides which ActivityView method opens the VIP screen.
        if (Utils.isRuLocation()) {
            ((ActivityView) mContext).openVIPAccessRU();
        }else {
            ((ActivityView) mContext).openVIPAccess();
        }
    }

    @Override
    public void showPB() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePB() {
        // Stops the swipe-refresh spinner as well, so callers that only hide the progress bar also
        // end a refresh.
        srl.setRefreshing(false);
        pb.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyServerListLabel() {
        tvEmptyList.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidateServerAutoChooserView(boolean visible) {
        try {
            // viewHeader is null until the first showServerList call; the resulting exception is
            // swallowed.
            ImageView ivCheck = viewHeader.findViewById(R.id.imageView25);
            ivCheck.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }catch (Exception ex){
        }
    }

    @Override
    public void filterList(String query) {
        // Filters the current adapter in place; the list itself is not replaced.
        mServersAdapter.getFilter().filter(query);
    }

    @Override
    public void onClick(View view) {
        // The row's tag must hold its Server. The row's image drawable is copied onto the server
        // before it is handed to the presenter.
        Server server = (Server) view.getTag();
        ImageView imageView = view.findViewById(R.id.iv_server_image);
        server.setImage(imageView.getDrawable());
        mPresenter.onServerHasChoosed(server, mIsVip);
    }
}
