/*
 * Shows a non-cancelable feedback dialog whose only actions, the send button and the close text,
 * both just dismiss it; the listener passed to showDialog is never called.
 */
package free.vpn.proxy.secure.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import free.vpn.proxy.secure.R;

public class DialogRateFeedback extends DialogFragment {

    /**
     * Null until showDialog runs; each call replaces it with a new Dialog.
     */
    Dialog dialog = null;

    public void showDialog(
            final Activity activity,
            final View.OnClickListener onClickListener) {
        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches are ignored, so the two handlers below are the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_rate_feedback);

        dialog.show();

        Button btnOk = dialog.findViewById(R.id.button_send);
        TextView tvClose = dialog.findViewById(R.id.tv_close);

        btnOk.setOnClickListener(v -> dialog.dismiss());

        tvClose.setOnClickListener(v -> dialog.dismiss());

    }

}
