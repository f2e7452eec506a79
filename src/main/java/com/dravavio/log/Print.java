/*
 * Prints messages to standard output with a fixed prefix, but only while a static switch, which
 * starts on, is set.
 */
package com.dravavio.log;

public class Print {

	private static boolean debug = true;
	
	public static void setSwitch(boolean bOpen) {
		if (bOpen) {
			debug = true;
		}else {
			debug = false;
		}
	}

	public static boolean isDebug(){
		return debug;
	}
	
	public static void out(String msg){
		if (debug) {
			System.out.println("MMMMMM "+msg);
		}
	}
}
