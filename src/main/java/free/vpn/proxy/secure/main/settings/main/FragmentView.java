/*
 * Shows a settings screen with three switches: auto start, update and notify. A Presenter created
 * in onCreateView pushes the stored Settings in through initSettings, which sets the switches and
 * keeps the object. Each switch click copies that switch's checked state into the kept Settings
 * and passes the whole object to the presenter.
 */
package free.vpn.proxy.secure.main.settings.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.model.Settings;

public class FragmentView extends Fragment implements Contract.View, View.OnClickListener {

    ConstraintLayout constraintLayout;

    Presenter mPresenter;
    Settings mSettings;
    Switch swStartAuto, swUpdate, swNotify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached to the container here.
        View root = inflater.inflate(R.layout.fragment_settings, null);
        ((TextView) root.findViewById(R.id.tv_title)).setText(R.string.lbl_settings);
        root.findViewById(R.id.iv_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer icon acts as a back button and pops the back stack right away.
                getActivity().getSupportFragmentManager().popBackStackImmediate();

            }
        });

        // The ids sw, sw1 and sw2 stand for auto start, update and notify; onClick uses the same
        // mapping.
        swStartAuto = root.findViewById(R.id.sw);
        swUpdate = root.findViewById(R.id.sw1);
        swNotify = root.findViewById(R.id.sw2);
        swStartAuto.setOnClickListener(this);
        swUpdate.setOnClickListener(this);
        swNotify.setOnClickListener(this);


        // initSettings writes to the switches and mSettings, so it must not run before the switches
        // are bound above.
        mPresenter = new Presenter(this);

        return root;
    }


    @Override
    public void initSettings(Settings currentSettings) {
        // onClick reads mSettings, so this must run before the first switch click.
        mSettings = currentSettings;
        swStartAuto.setChecked(currentSettings.isStartAuto());
        swUpdate.setChecked(currentSettings.isUpdate());
        swNotify.setChecked(currentSettings.isNoify());

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sw:
                mSettings.setStartAuto(swStartAuto.isChecked());
                break;
            case R.id.sw1:
                mSettings.setUpdate(swUpdate.isChecked());
                break;
            case R.id.sw2:
                mSettings.setNoify(swNotify.isChecked());
                break;
            default:
                break;
        }
        // The full Settings object is sent on every click, even when the view id matches none of
        // the cases.
        mPresenter.onSettingsChange(mSettings);

    }
}
