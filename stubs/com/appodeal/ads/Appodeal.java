// Stand-in for the Appodeal ad service (not served here; no ads are fetched or shown). An ad type is
// loaded once initialize named it in its mask. A rewarded video plays through at once: the stored
// callbacks hear that it was shown, finished and closed. Other ad types show nothing.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_BOTTOM = 8;
    public static final int REWARDED_VIDEO = 128;

    /** A test sets this to say that no rewarded video is loaded. */
    public static boolean noVideoLoaded = false;

    private static int loadedTypes;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        loadedTypes |= adTypes;
    }

    /**
     * Empty here; the Appodeal SDK mutes video ads while the phone's call volume is muted.
     */
    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        if (adTypes == REWARDED_VIDEO && noVideoLoaded) return false;
        return (loadedTypes & adTypes) == adTypes;
    }

    public static boolean canShow(int adTypes) {
        return isLoaded(adTypes);
    }

    public static boolean show(Activity activity, int adTypes) {
        return show(activity, adTypes, "default");
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        if (!isLoaded(adTypes)) return false;
        if (adTypes == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, placement);
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        }
        return true;
    }

    /**
     * Empty here; in the Appodeal SDK this removes a shown banner.
     */
    public static void hide(Activity activity, int adTypes) {
    }
}
