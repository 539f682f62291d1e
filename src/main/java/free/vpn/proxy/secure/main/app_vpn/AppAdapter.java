/*
 * Shows one row per launchable app, with its label, its icon and a switch that is on when the
 * package is absent from the disable list. The switch only responds when App.getSp().isVIPEnable()
 * is true. Tapping it edits the shared disable list in place and then calls the listener the
 * fragment passed in, which saves that list. Search filtering is handed to an AppFilter built from
 * the same lists and this adapter.
 */
package free.vpn.proxy.secure.main.app_vpn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.main.server_list.ConstrainLayoutWithDisableSupport;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends ArrayAdapter implements View.OnClickListener {


    /**
     * Row source: getCount and getView read this list by position, so its size sets the number of
     * rows.
     */
    List<ApplicationInfo> mListApp;
    Context mContext;
    List<String> mVPNApp;
    /**
     * Packages whose switch is off. onClick changes this same list object, so the caller and any
     * filter holding it see each change.
     */
    List<String> mVPNAppDisable;
    /**
     * Called after every switch tap, once mVPNAppDisable already reflects the new state.
     */
    View.OnClickListener onClickListener;

    public List<ApplicationInfo> getListApp() {
        return mListApp;
    }

    public List<String> getVPNApp() {
        return mVPNApp;
    }

    public List<String> getVPNAppDisable() {
        return mVPNAppDisable;
    }

    public void setVPNApp(List<String> mVPNApp) {
        this.mVPNApp = mVPNApp;
        // Invalidates the list view so the rows are rebuilt after the list is replaced.
        notifyDataSetInvalidated();
    }

    private ListView mListView;

    public AppAdapter(Context context, int resource, List<ApplicationInfo> listApp,

                      List<String> listVPNApp, List<String> listVPNAppDisable, View.OnClickListener onClickListener, ListView listView) {

        // ArrayAdapter's own item list stays empty here; getCount and getView are overridden to
        // read mListApp instead.
        super(context, resource);
        mListApp = listApp;
        mContext = context;
        mVPNApp = listVPNApp;
        // Null lists become empty lists, so getters, the filter and onClick never get null from
        // these fields.
        if (mVPNApp == null) {
            mVPNApp = new ArrayList<>();
        }
        mVPNAppDisable = listVPNAppDisable;
        if (mVPNAppDisable == null) {
            mVPNAppDisable = new ArrayList<>();
        }
        this.onClickListener = onClickListener;
        mListView = listView;
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call from the lists held at that moment.
        return new AppFilter(mContext, mListView, mListApp, mVPNApp, mVPNAppDisable, this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no switch state
        // carries over from another row.
        View v = vi.inflate(R.layout.app_item, parent, false);
        ApplicationInfo item = mListApp.get(position);

        ConstrainLayoutWithDisableSupport rl = v.findViewById(R.id.clwds);
        TextView tvName = v.findViewById(R.id.tv_header1);
        ImageView ivIcon = v.findViewById(R.id.iv_app_image);
        Switch sw = v.findViewById(R.id.sw);
        // The tag carries the package name so onClick knows which app the tapped switch belongs
        // to.
        sw.setTag(item.packageName);

        // Without VIP the row and switch are disabled and the click listener is removed, so taps
        // never reach onClick.
        if (!App.getSp().isVIPEnable()) {
            rl.setBackgroundResource(R.color.white);
            rl.setDisabled(true);
            sw.setEnabled(false);
            sw.setOnClickListener(null);
        } else {
            sw.setEnabled(true);
            sw.setOnClickListener(this);
        }

        tvName.setText(mContext.getPackageManager().getApplicationLabel(item));
        ivIcon.setImageDrawable(item.loadIcon(mContext.getPackageManager()));

        if (mVPNAppDisable != null) {
            // Switch is on when the app is not excluded from the VPN
            if (!mVPNAppDisable.contains(item.packageName)) {
                sw.setChecked(true);
            } else {
                sw.setChecked(false);
            }
        } else {
            sw.setChecked(true);
        }

        return v;
    }

    @Override
    public int getCount() {
        return mListApp.size();
    }

    @Override
    public void onClick(View v) {
        // The package name set as the tag in getView.
        String packageName = (String) v.getTag();

        // The switch has already toggled when the click arrives, so isChecked is the new state.
        // Turning a switch off adds its package to the disable list, and turning it on removes one
        // copy of it.
        if (!((Switch) v).isChecked()) {
            mVPNAppDisable.add(packageName);
        } else {
            mVPNAppDisable.remove(packageName);
        }
        // Runs after the list update, so the listener reads the new disable list.
        onClickListener.onClick(v);

    }
}
