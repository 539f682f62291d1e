/*
 * Renders the server list rows for a ListView. The rows are built from the list passed to the
 * constructor, not from ArrayAdapter's own storage. Each row gets an alternating background, a
 * favourite star that can be toggled and saved, the ping and signal tint when a ping is known, and
 * a VIP badge. VIP servers cannot be clicked unless VIP is enabled. Row clicks go to the listener
 * supplied by the caller, with the row's Server as the view tag. Filtering is handed to a
 * ServersFilter that shares this list, the ListView and this adapter.
 */
package free.vpn.proxy.secure.main.server_list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.Server;
import free.vpn.proxy.secure.utils.Utils;

import java.util.List;
import java.util.Set;

public class ServersAdapter extends ArrayAdapter implements View.OnClickListener {
    List<Server> mListServer;

    Context mContext;
    Set<String> favList;

    View.OnClickListener onItemClickListener;
    ListView mListView;
    public ServersAdapter(Context context, int resource, List<Server> objects, View.OnClickListener onItemClickListener, ListView listView) {
        // The base constructor gets no objects, so ArrayAdapter's internal list stays empty.
        // getCount and getView read mListServer instead.
        super(context, resource);
        mListServer = objects;
        mContext = context;
        this.onItemClickListener = onItemClickListener;
        // The favourites set is read once here. Every star toggle on any row changes this same set
        // and writes it back.
        favList = App.getSp().getFavList();
        mListView = listView;

    }

    @Override
    public Filter getFilter() {
        // A new filter is built on every call, working on the same list and adapter.
        return new ServersFilter(mContext, mListView, mListServer, this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Server currentServer = mListServer.get(position);
        // convertView is never reused, so every call inflates a new row.
        View itemView = inflater.inflate(R.layout.server_item, parent, false);
        // The Server is stored as the tag so that the listener receiving the click can get it back
        // from the row view.
        itemView.setTag(mListServer.get(position));

        ConstrainLayoutWithDisableSupport constraintLayout = itemView.findViewById(R.id.cl1);
        // Odd positions are gray and even ones white; for example, position 3 is gray and position
        // 4 is white.
        if (position % 2 != 0)
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.gray9));
        else
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        TextView tvServerName = itemView.findViewById(R.id.tv_server_name);
        ImageView ivIcon = itemView.findViewById(R.id.iv_server_image);

        ImageView iv_server_signal = itemView.findViewById(R.id.iv_server_signal);
        ImageView iv_add_fav = itemView.findViewById(R.id.iv_add_fav);
        // The id is stored as a String because favList holds string ids, and the click handler
        // looks up this tag in that set.
        iv_add_fav.setTag(String.valueOf(currentServer.getOpenvpn_servers_id()));

        TextView tvServerPingTime = itemView.findViewById(R.id.tv_server_ping_time);
        tvServerPingTime.setVisibility(View.INVISIBLE);


        // Only favourites are tinted yellow here; other stars keep the tint set by the layout.
        if (favList.contains(String.valueOf(currentServer.getOpenvpn_servers_id()))) {
            iv_add_fav.setColorFilter(mContext.getResources().getColor(R.color.yelow), android.graphics.PorterDuff.Mode.SRC_IN);

        }


        iv_add_fav.setOnClickListener(v -> {
            String tag = (String) v.getTag();
            // The star toggles between states: the id is removed and the star tinted dark blue, or
            // the id is added and the star tinted yellow.
            if (favList.contains(tag)) {
                favList.remove(tag);
                ((ImageView) v).setColorFilter(mContext.getResources().getColor(R.color.dark_blue1), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                favList.add(tag);
                ((ImageView) v).setColorFilter(mContext.getResources().getColor(R.color.yelow), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            // The whole set is saved after each toggle, so the change lasts beyond this adapter.
            App.getSp().setFavList(favList);
        });

        // Populate the data into the template view using the data object
        if (currentServer.getPingTime() != null) {
            tvServerPingTime.setVisibility(View.VISIBLE);
            tvServerPingTime.setText(currentServer.getPingTime() + "ms");
            // The ping text is parsed with Integer.parseInt, so it must be a plain decimal number
            // such as "85".
            iv_server_signal.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.parseInt(currentServer.getPingTime()), mContext), PorterDuff.Mode.SRC_IN);
            constraintLayout.setDisabled(false);
            itemView.setOnClickListener(this);

        }
        // This branch runs after the ping branch, so it decides the final click listener. A VIP
        // row without VIP enabled ends up disabled with a listener that does nothing, even if a
        // ping had enabled it.
        if (currentServer.getType() == Server.TYPE_VIP) {
            (itemView.findViewById(R.id.imageView25)).setVisibility(View.VISIBLE); //set VIP icon visible
            if (!App.getSp().isVIPEnable()) {
                constraintLayout.setDisabled(true);
                // VIP servers are not selectable without VIP
                itemView.setOnClickListener(v -> {
                });
            } else
                itemView.setOnClickListener(this);

        } else
            itemView.setOnClickListener(this);

        iv_server_signal.setVisibility(View.VISIBLE);
        tvServerName.setText(currentServer.getTitle());
        // The flag URL is the base URL followed by the server's country_image path. Picasso loads
        // it into the icon without blocking.
        String url = NetworkService.BASE_URL_1 + currentServer.getCountry_image();
        Picasso.get().load(url).into(ivIcon);

        return itemView;
    }

    @Override
    public int getCount() {
        // The count comes from mListServer, which matches how getView indexes rows.
        return mListServer.size();
    }

    @Override
    public void onClick(View view) {
        onItemClickListener.onClick(view);
    }
}
