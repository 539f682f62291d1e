/*
 * On view creation, fetches the user's referral info with the stored server token as a Bearer
 * header. The answer is kept in mRefInfo, and the link and friend count are shown; failures show a
 * toast. Share does nothing until a link has arrived, then sends the link as plain text through
 * the system chooser.
 */
package free.vpn.proxy.secure.main.referals;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.RefInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "VIP for free": the user's referral link and how many friends joined through it, with a share.
 */
public class FragmentView extends Fragment {

    TextView tvRefLink;
    TextView tvRefCount;
    /**
     * This is set only by a successful answer that arrives while the fragment is attached.
     * shareLink reads it.
     */
    RefInfo mRefInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_referals, container, false);
        root.findViewById(R.id.iv_drawer).setOnClickListener(v ->
                getActivity().getSupportFragmentManager().popBackStackImmediate());
        tvRefLink = root.findViewById(R.id.tv_ref_link);
        tvRefCount = root.findViewById(R.id.tv_ref_count);
        root.findViewById(R.id.btn_share).setOnClickListener(v -> shareLink());
        loadRefInfo();
        return root;
    }

    void loadRefInfo() {
        NetworkService.getInstance().getApi().getRefInfo("Bearer " + App.getSp().getServerToken())
                .enqueue(new Callback<RefInfo>() {
                    @Override
                    public void onResponse(Call<RefInfo> call, Response<RefInfo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            showRefInfo(response.body());
                        } else {
                            showFail();
                        }
                    }

                    @Override
                    public void onFailure(Call<RefInfo> call, Throwable t) {
                        showFail();
                    }
                });
    }

    void showRefInfo(RefInfo refInfo) {
        // An answer after detaching is dropped, and mRefInfo stays unset.
        if (getActivity() == null) {
            return;
        }
        mRefInfo = refInfo;
        tvRefLink.setText(refInfo.getRefLink());
        // The count is formatted into the referals_count string resource.
        tvRefCount.setText(getString(R.string.referals_count, refInfo.getCountRef()));
    }

    void showFail() {
        if (getActivity() != null) Toast.makeText(getActivity(), R.string.lbl_fail, Toast.LENGTH_LONG).show();
    }

    void shareLink() {
        // Tapping share before the answer arrives, or when the answer had no link, does nothing.
        if (mRefInfo == null || mRefInfo.getRefLink() == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mRefInfo.getRefLink());
        // The chooser, titled with referals_share, asks the user to pick an app every time.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.referals_share)));
    }
}
