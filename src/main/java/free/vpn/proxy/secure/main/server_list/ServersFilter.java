package free.vpn.proxy.secure.main.server_list;

import android.content.Context;
import android.widget.Filter;
import android.widget.ListView;

import free.vpn.proxy.secure.model.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Narrows the adapter to the servers whose title contains the typed text, ignoring case. The
 * adapter builds a new filter for every query over its current (possibly narrowed) list, so the
 * full list each adapter started with is kept here, per adapter, to filter again from.
 */
public class ServersFilter extends Filter {

    private static final Map<ServersAdapter, List<Server>> fullLists = new WeakHashMap<>();

    private final ServersAdapter mAdapter;
    private final List<Server> mFullList;

    public ServersFilter(Context context, ListView listView, List<Server> listServer, ServersAdapter adapter) {
        mAdapter = adapter;
        synchronized (fullLists) {
            List<Server> full = fullLists.get(adapter);
            if (full == null) {
                full = new ArrayList<>(listServer);
                fullLists.put(adapter, full);
            }
            mFullList = full;
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
        List<Server> result = new ArrayList<>();
        for (Server server : mFullList) {
            String title = server.getTitle();
            if (query.isEmpty() || (title != null && title.toLowerCase(Locale.ROOT).contains(query))) {
                result.add(server);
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
        // A new list, so the list the adapter was built on (often App.mServerList) stays whole.
        mAdapter.mListServer = (List<Server>) results.values;
        mAdapter.notifyDataSetChanged();
    }
}
