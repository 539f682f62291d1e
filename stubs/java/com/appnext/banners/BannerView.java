// Stand-in for the AppNext SDK (not served): the banner view; it shows nothing.
package com.appnext.banners;

import android.content.Context;
import android.view.View;

public class BannerView extends View {

    public BannerView(Context context) {
        super(context);
    }
}
