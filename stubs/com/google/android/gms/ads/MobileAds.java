// Stand-in for Google Mobile Ads (old API), which is not served here and is not rebuilt: there is no
// ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
