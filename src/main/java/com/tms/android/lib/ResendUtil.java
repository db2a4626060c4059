/*
 * Decides from a numeric status code whether a failed request should be sent again.
 */
package com.tms.android.lib;

public class ResendUtil {

    /**
     * @return true if we should retry
     */
    public static boolean shouldRetryRequest(int statusCode){
        // Only 408 and codes from 502 up, except 9999, retry; for example 503 retries but 500 and
        // 404 don't.
        if(statusCode >= 400 && (statusCode == 408 || (statusCode >= 502 && statusCode != 9999)))
            return true;
        else
            return false;
    }
}
