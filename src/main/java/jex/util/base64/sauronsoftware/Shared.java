package jex.util.base64.sauronsoftware;

/**
 * A common area to share informations.
 * 
 */
class Shared {

	/**
	 * The processed chars poll.
	 */
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklm"
			+ "nopqrstuvwxyz0123456789+/";

	/**
	 * The pad char.
	 */
	static char pad = '=';
}
