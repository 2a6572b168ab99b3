package com.example.bluetoothdemo.common;

/**
 * Request and result codes of the Bluetooth screens; they differ from RESULT_OK, RESULT_CANCELED
 * and the purchase request that come through the same onActivityResult.
 */
public class RequestResult {
	public static final int REQUEST_MAIN = 1;
	/**
	 * The value 2 stays clear of RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
	 */
	public static final int RESULT_SELECTED_DRIVICE = 2;
}
