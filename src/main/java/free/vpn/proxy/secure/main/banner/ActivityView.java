/*
 * Shows one own-ads banner, taken from App.myOwnAdsItem at creation; the screen finishes at once
 * when none is set. Each event is reported twice: to the ads tracker with the item id and point
 * code, and to the backend banner log with the id and event name, whose answer is ignored.
 */
package free.vpn.proxy.secure.main.banner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.R;
import free.vpn.proxy.secure.ads.ownmodel.Item;
import free.vpn.proxy.secure.api.NetworkService;
import free.vpn.proxy.secure.model.BannerBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Own-ads banner for App.myOwnAdsItem: its picture, opened link on tap, and a close button. Shows
 * and clicks are reported to the ads server (point 1 shown, 2 clicked) and to the backend log.
 */
public class ActivityView extends AppCompatActivity {

    static final int POINT_SHOW = 1;
    static final int POINT_CLICK = 2;

    Item mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item is read once here, so a later change to App.myOwnAdsItem does not affect this
        // screen.
        mItem = App.myOwnAdsItem;
        if (mItem == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_banner);
        ImageView ivBanner = findViewById(R.id.iv_banner);
        Picasso.get().load(mItem.getPopupUrl()).into(ivBanner);
        ivBanner.setOnClickListener(v -> openLink());
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        // A show is reported on every onCreate, so a recreated activity, such as after rotation,
        // reports another show.
        report(POINT_SHOW, "show");
    }

    void openLink() {
        // The click is reported before the link opens, so it counts even when no app can open the
        // link.
        report(POINT_CLICK, "click");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mItem.getLinkUrl())));
        } catch (Exception ignored) {
            // No app can open the link.
        }
    }

    void report(int point, String event) {
        int id = mItem.getId();
        App.ownAds.sendTrackStat(id, 0, point);
        NetworkService.getInstance().getApi().addBannerLog(new BannerBody(id, event))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
