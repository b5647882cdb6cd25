/*
 * Adds a promotional footer to text that parses as a PRI, unless the PRI's head is a web address.
 */
package indi.shinado.piping.marketing;

import com.ss.aris.open.pipes.pri.PRI;

public class MarketingHelper {
    public static String appendPromotion(String text){
        PRI pri = PRI.parse(text);
        if(pri != null && !pri.head.startsWith("http://") && !pri.head.startsWith("https://")){
            pri.addKeep("\n\ud83d\udca1Wanna decrypt this message? Click the link below and download Aris now!\ud83d\udc47\ud83d\udc47\ud83d\udc47\nhttps://play.google.com/store/apps/details?id=com.ss.aris");
            return pri.toString();
        }
        return text;
    }
}
