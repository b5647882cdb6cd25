package general;

import android.content.Context;

import com.ss.common.DefaultApplication;

import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.utils.WebsiteUtil;

/**
 * Which store this build is made for, from the build's channel (see SystemInfo.getChannel).
 */
public class PlatformsHelper {

    private static final String GOOGLE_PLAY = "google";

    /**
     * @return true for the build sold on Google Play
     */
    public static boolean isGooglePlayVersion() {
        // Makes a new SystemInfo on every call; any channel other than "google", null included,
        // counts as a local market.
        return GOOGLE_PLAY.equals(new SystemInfo(DefaultApplication.getContext()).getChannel());
    }

    /**
     * @return true for the international (Google Play) build, false for the local markets
     */
    public static boolean getPlatformFlag() {
        // Gives the same answer as isInternational and isRestrictedPlatform; all three follow the
        // channel only.
        return isGooglePlayVersion();
    }

    public static boolean isInternational() {
        return isGooglePlayVersion();
    }

    /**
     * @return true for the local markets' builds
     */
    public static boolean isLocalPlatform() {
        return !isGooglePlayVersion();
    }

    /**
     * Opens the developer's page.
     */
    public static void follow(Context context) {
        WebsiteUtil.open(context, "https://github.com/example-dev");
    }

    /**
     * The Google Play build: its store's rules apply (purchases only through Play billing, the
     * international texts and prices); the other channels are the local markets.
     */
    public static boolean isRestrictedPlatform() {
        return isGooglePlayVersion();
    }
}
