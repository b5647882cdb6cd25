package indi.shinado.piping.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

public class WebsiteUtil {

    /**
     * @return true for an "http://" or "https://" address (with no white space in it)
     */
    public static boolean isUrl(String text) {
        // (?s) lets "." match line breaks, so a newline anywhere also rejects the text.
        return text != null && URLUtil.isNetworkUrl(text) && !text.matches("(?s).*\\s.*");
    }

    /**
     * @return the site's name, its host without "www.", e.g. "google.com"
     */
    public static String getTitle(String url) {
        String host = Uri.parse(url).getHost();
        // Text without a host, such as "abc", is returned unchanged.
        if (host == null) return url;
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * @return the first web address in the text, or null
     */
    public static String extractUrl(String text) {
        if (text == null) return null;
        for (String word : text.split("\\s+")) {
            if (isUrl(word)) return word;
        }
        return null;
    }

    /**
     * Opens the address in the browser; does nothing when no app can open it.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
