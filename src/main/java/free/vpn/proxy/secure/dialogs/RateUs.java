/*
 * Shows a cancelable rate-us dialog that passes the OK button's click to the caller's listener
 * before dismissing, while the close icon dismisses without a callback. Two text views are kept in
 * fields, and drawSelectedStars paints a row of star images inside a ConstraintLayout.
 */
package free.vpn.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import free.vpn.proxy.secure.R;

public class RateUs implements View.OnClickListener {

    Dialog dialog = null;
    TextView tvThanks;
    TextView tvRateUsOnGoogle;

    /**
     * Returns null before showDialog has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public void showDialog(Activity activity, View.OnClickListener onClickListener) {
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_ush);

        dialog.show();

        tvThanks = dialog.findViewById(R.id.tv_thanks);

        ConstraintLayout clRate = dialog.findViewById(R.id.cl_rate);

        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        tvRateUsOnGoogle = dialog.findViewById(R.id.textView8);

        ImageView ivClose = dialog.findViewById(R.id.imageView6);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(view -> {
            // The OK button's own view goes to the listener untagged, unlike the tagged Views that
            // DialogRate and ShareInfoAboutUs send.
            onClickListener.onClick(view);
            dialog.dismiss();
        });


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Every child of clRate must be an ImageView and count must not exceed the child count, or the
     * cast or a null child throws. All stars are first reset to inactive, then the first count are
     * lit; with 5 children and count 3, stars 0 to 2 end active and 3 and 4 stay inactive.
     */
    void drawSelectedStars(ConstraintLayout clRate, int count) {
        for (int i = 0; i < clRate.getChildCount(); i++) {
            ImageView iv = (ImageView)clRate.getChildAt(i);
            iv.setImageResource(R.drawable.ic_rate_unactive_star);
        }

        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView)clRate.getChildAt(i);
            iv.setImageResource(R.drawable.ic_rate_active_star);
        }
    }
}
