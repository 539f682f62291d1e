package free.vpn.proxy.secure.main.app_vpn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Filter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Narrows the adapter to the apps whose label contains the typed text, ignoring case. The adapter
 * builds a new filter for every query over its current (possibly narrowed) list, so the full list
 * each adapter started with is kept here, per adapter, to filter again from. The VPN lists are
 * shared with the adapter and left as they are.
 */
public class AppFilter extends Filter {

    private static final Map<AppAdapter, List<ApplicationInfo>> fullLists = new WeakHashMap<>();

    private final PackageManager mPackageManager;
    private final AppAdapter mAdapter;
    private final List<ApplicationInfo> mFullList;

    public AppFilter(Context context, ListView listView, List<ApplicationInfo> listApp, List<String> vpnApps, List<String> vpnAppsDisable, AppAdapter adapter) {
        mPackageManager = context.getPackageManager();
        mAdapter = adapter;
        synchronized (fullLists) {
            List<ApplicationInfo> full = fullLists.get(adapter);
            if (full == null) {
                full = new ArrayList<>(listApp);
                fullLists.put(adapter, full);
            }
            mFullList = full;
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo app : mFullList) {
            if (query.isEmpty() || mPackageManager.getApplicationLabel(app).toString().toLowerCase(Locale.ROOT).contains(query)) {
                result.add(app);
            }
        }
        FilterResults results = new FilterResults();
        results.values = result;
        results.count = result.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        mAdapter.mListApp = (List<ApplicationInfo>) results.values;
        mAdapter.notifyDataSetChanged();
    }
}
