// Stand-in for the User Messaging Platform (not served): debug settings; none apply here.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {

    public static class Builder {

        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
