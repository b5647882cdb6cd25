/*
 * Writes billing messages to the debug log under one fixed tag.
 */
package indi.shinado.piping.bill;

import com.ss.aris.open.util.Logger;

public class BillingLogger {
	public static void log(String msg){
		Logger.d("BillingLogger", "log: " + msg);
	}
}
