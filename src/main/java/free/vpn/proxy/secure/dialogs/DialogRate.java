/*
 * Shows a non-cancelable rating dialog with a whole-star RatingBar and reports the chosen rating
 * to a caller's click listener. As the stars change, the rating listener relabels the send button
 * through getStars. On send, the rating becomes a tag on a fresh View passed to the callback,
 * updateState is set, and the dialog closes.
 */
package free.vpn.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import free.vpn.proxy.secure.R;

public class DialogRate extends DialogFragment {

    /**
     * Set to true on every send press, even one made with zero stars.
     */
    boolean updateState = false;

    /**
     * Null until showDialog runs; each call replaces it with a new Dialog.
     */
    Dialog dialog = null;

    /**
     * stars chooses the plural form and is also the format argument. A rating of 3 picks the
     * quantity form for 3 and fills 3 into it.
     */
    public String getStars(Context context, int stars) {
        return context.getResources().getQuantityString(R.plurals.stars, stars, stars);

    }

    public void showDialog(final Activity activity, final View.OnClickListener onClickListener) {
        dialog = new Dialog(activity);

        // The title feature has to be requested before setContentView, as Android requires for
        // window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_rate);

        dialog.show();

        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final Button btnSend = dialog.findViewById(R.id.button_send);

        // Starts at zero, so pressing send without touching the bar triggers no callback.
        ratingBar.setRating(0);
        // A step of 1 keeps ratings whole, so the int cast in the listener and the == 5 test below
        // see exact values.
        ratingBar.setStepSize(1);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSend.setText(getStars(activity, (int)rating));
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Five stars sends tag 1, one to four stars sends tag 2, and zero sends nothing;
                // for example 3 stars sends tag 2, and the dialog closes in every case.
                boolean is5stars = ratingBar.getRating() == 5;
                updateState = true;

                if(is5stars) {
                    View view = new View(activity);
                    view.setTag(1);
                    onClickListener.onClick(view);
                } else {
                    if(ratingBar.getRating() > 0) {
                        View view = new View(activity);
                        view.setTag(2);
                        onClickListener.onClick(view);
                    }
                }

                dialog.dismiss();
            }
        });


        ImageView imageViewClose = dialog.findViewById(R.id.imageview_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
