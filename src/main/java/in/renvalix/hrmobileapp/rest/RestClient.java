/*
 * Sends GET and POST requests through one shared AsyncHttpClient, taking paths relative to a base
 * URL from the hr.baseUrl system property or a fixed default; the download URLs are built from
 * that base once, at class load.
 */
package in.renvalix.hrmobileapp.rest;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {
    static String baseUrl = System.getProperty("hr.baseUrl", "https://api.hrportal.example/onboarding/hrMobile/");
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static String payslipUrl = baseUrl + "download/paySlip/v2/";
    public static String esiMedicalCardUrl = baseUrl + "download/esiMedicalCard/";
    public static String annexureUrl = baseUrl + "download/annexure/";
    public static String appointmentLetterUrl = baseUrl + "download/appointmentLetterDownload/";

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // 600000 ms is ten minutes, set again on every call, so it replaces any timeout set
        // elsewhere on the shared client.
        client.setTimeout(600000);
        // The path is appended as given with no slash added, so "x" becomes baseUrl followed by
        // "x".
        client.get(baseUrl.concat(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(600000);
        client.post(baseUrl.concat(url), params, responseHandler);
    }
}
