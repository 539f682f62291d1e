/*
 * Shows a non-cancelable share-and-rate dialog whose buttons each report a distinct tag to the
 * caller's listener and then close it. A fresh View is tagged 1 for the OK button, 2 for the first
 * store icon and 3 for the second, then passed to onClickListener. The not-now text closes the
 * dialog without a callback. The message is built as HTML so that one phrase shows in color.
 */
package free.vpn.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import free.vpn.proxy.secure.R;

public class ShareInfoAboutUs implements View.OnClickListener {

    Dialog dialog = null;

    public Dialog getDialog() {
        return dialog;
    }

    public void showDialog(final Activity activity, final View.OnClickListener onClickListener) {
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are ignored, so only the four click handlers below
        // close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_share_info_about_us);

        dialog.show();

        TextView tvNotNow = dialog.findViewById(R.id.textView32);
        TextView tvShareRatePost = dialog.findViewById(R.id.textView4);

        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView ivGooglePlay = dialog.findViewById(R.id.imageView10);

        ivGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the view, carries the choice; the clicked icon itself is not passed
                // on.
                View view = new View(activity);
                view.setTag(2);
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        // Each occurrence of the fixed phrase is wrapped in a font tag with color #10B9A3; if the
        // resource text for the current locale lacks that exact phrase, replace changes nothing
        // and the text shows uncolored.
        String message = activity.getResources().getString(R.string.lbl_share_info_about_us_1).replace("помогите друзьям", "<font color='#10B9A3'>помогите друзьям</font>");

        tvShareRatePost.setText(Html.fromHtml(message));

        ImageView ivAppStore = dialog.findViewById(R.id.imageView11);

        ivAppStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = new View(activity);
                view.setTag(3);
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        Button btnOk = dialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = new View(activity);
                view.setTag(1);
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
