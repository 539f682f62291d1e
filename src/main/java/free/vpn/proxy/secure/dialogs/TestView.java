/*
 * A plain View subclass that adds no drawing or behavior; its four constructors pass every
 * argument straight to View, so it can be created in code or inflated from XML layouts.
 */
package free.vpn.proxy.secure.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TestView extends View {

    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
