/*
 * Builds and sends HTTP requests to a server whose base URL comes from shared preferences, using
 * the HttpRequest library. Each request gets its address from getBaseUrl and its headers from
 * setDefaultHeaders. Those headers are gzip, a connect timeout, a Token authorization, and user
 * agent and company id headers, picked per the current PIN when one is stored. getWithCaching puts
 * a disk cache and a per-request refresh window over get. getFile and getFileToUri write a
 * downloaded body under FILEPATH and register it with the media store. Most verbs read the
 * response code, logging codes above 300 as errors, and return the request so callers read the
 * body.
 */
package com.tms.android.lib.io;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.R;
import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class TmsHttpRequest {
    /**
     * Fixed download directory on external storage. getFile creates it on first use and writes
     * every download into it, so two downloads with the same name replace each other.
     */
    public final static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tms.android/files";

    /**
     * Joins the base URL and apiUrl, appending params as a query string when non-null, then
     * applies the default headers. A non-empty xml is sent as an application/xml body even though
     * the verb is GET. Reading the code completes the exchange, so the returned request already
     * holds the response.
     */
    @Nullable
    public static HttpRequest get(Context context, String apiUrl, Map<String, String> params, String xml) {
        String fullUrl;
        if (params == null) {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        } else {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
        }

        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "GET");
        setDefaultHeaders(context, request);

        if (!Util.isEmptyString(xml)) {
            Log.d(Util.getTag(context), xml);
            request.contentType("application/xml");
            request.send(xml);
        }

        int responseCode = request.code();
        // Only codes above 300 go to the error log; 300 and below are logged at debug level.
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "get: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "get: HTTP " + responseCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as the four-argument get, with no request body.
     */
    @Nullable
    public static HttpRequest get(Context context, String apiUrl, Map<String, String> params) {
        return get(context, apiUrl, params, null);
    }

    /**
     * Returns the body as a string, from the network when possible and otherwise from
     * DiskBasedCache. A null context gives null. A network response with an empty body or a code
     * of 400 or more also gives null, and a 401 first clears the whole cache. When neither network
     * nor cache yields data, the returned string is an explanatory message rather than a body. A
     * toast also shows it when a handler is given.
     */
    @CheckResult
    public static String getWithCaching(final Context context, Handler handler, String apiUrl, final Map<String, String> params, String xml, Integer millisBeforeRetry) {
        if(context == null) {
            return null;
        }

        String responseBody;
        boolean bShouldUseCachedData;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Cache diskBasedCache = DiskBasedCache.getInstance(context);

        // Cached data and the refresh window belong to the whole request: the endpoint with its
        // params (in key order) and body, so another request to the same endpoint is not served it.
        String cacheKey = apiUrl + (params == null ? "" : new java.util.TreeMap<>(params).toString()) + (xml == null ? "" : xml);

        // Offline goes straight to the cache. Online still checks the refresh window below.
        bShouldUseCachedData = !Util.isNetworkConnected(context);

        if(!bShouldUseCachedData) {
            // A stored refresh time still in the future means "serve from cache", even when
            // online. The key is per request, so each endpoint and params have their own window.
            long validDate = settings.getLong("CacheRefreshDateTime." + cacheKey, 0);
            // Zero is the default for a missing key and means no window is set. Example: a stored
            // time 30 s from now serves the cache; once that time has passed, the key is removed
            // and the network is tried.
            if(validDate != 0) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(validDate);

                Date currDate = new Date();

                Date date = calendar.getTime();

                if(currDate.before(date)) {
                    bShouldUseCachedData = true;
                } else {
                    settings.edit().remove("CacheRefreshDateTime." + cacheKey).apply();
                }
            }
        }

        if(!bShouldUseCachedData) {
            try {
                // The window is recorded before the request is sent, so it holds whether the
                // download then succeeds or fails. Example: millisBeforeRetry 60000 makes every
                // call with this key in the next minute read the cache without touching the
                // network.
                if(millisBeforeRetry != null) {
                    Calendar calendar = new GregorianCalendar();

                    calendar.add(Calendar.MILLISECOND, millisBeforeRetry);

                    Date retryDate = calendar.getTime();

                    settings.edit().putLong("CacheRefreshDateTime." + cacheKey, retryDate.getTime()).apply();
                }

                HttpRequest request = get(context, apiUrl, params, xml);

                int responseCode = request.code();
                // A rejected response is never written to the cache, so earlier cached data for
                // this key stays available to later calls.
                if(request.isBodyEmpty() || responseCode >= 400) {
                    if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        diskBasedCache.clear();
                    }

                    return null;
                }

                responseBody = request.body();

                Cache.Entry entry;

                // The entry is stored under the same request-wide key that the refresh window
                // uses.
                entry = DiskBasedCache.createCacheEntry(responseBody);
                diskBasedCache.put(cacheKey, entry);

                return responseBody; // return early if we successfully downloaded the data
            } catch(HttpRequest.HttpRequestException e) {
                Log.e(Util.getTag(context), "Unable to get data. Attempting to use cache. ", e);
            }
        }

        // Reached when offline, inside the refresh window, or after an HttpRequestException.
        // Cached bytes are decoded as UTF-8.
        Cache.Entry entry = diskBasedCache.get(cacheKey);
        if(entry != null) {
            try {
                Log.d(Util.getTag(), "getWithCaching(): Network or server unavailable, using cached data");
                responseBody = new String(entry.data, "UTF8");
            } catch(UnsupportedEncodingException e) {
                // This message replaces the body and is returned to the caller as if it were data.
                responseBody = "Unable to decode cached data.";
                Log.e(Util.getTag(), responseBody, e);
                displayCacheWarning(context, handler, responseBody);
            }
        } else {
            responseBody = "Unable to get data and cached data unavailable.";
            displayCacheWarning(context, handler, responseBody);
        }

        return responseBody;
    }

    /**
     * Posts the toast 500 ms later on the given handler's thread. With a null handler, the message
     * is only returned to the caller and nothing is shown.
     */
    private static void displayCacheWarning(final Context context, Handler handler, final String message) {
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }, 500);
        }
    }

    /**
     * Caching overload with no body and no millisBeforeRetry, so this overload never opens a
     * refresh window itself.
     */
    @Nullable
    public static String getWithCaching(Context context, Handler handler, String apiUrl, Map<String, String> params) {
        return getWithCaching(context, handler, apiUrl, params, null, null);
    }

    /**
     * GET download to the default tmp.<ext> name; returns null on a code of 400 or more or an
     * IOException.
     */
    @Nullable
    @Deprecated
    public static File getFile(Context context,String apiUrl, Map<String, String> params, String fileFormat) {
        return TmsHttpRequest.getFile(context, apiUrl, params, null, fileFormat, null, "GET");
    }

    /**
     * Like get, but with a chosen verb and an Accept header picked from the extension. png, jpg,
     * tiff, gif, bmp and pdf map to their media types. Any other value, null included, leaves the
     * default Accept.
     */
    public static HttpRequest getFileWithExt(Context context, String apiUrl, Map<String, String> params, String fileExtension, String xml, String requestMethod) {
        String fullUrl;

        if(params == null) {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        } else {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
        }

        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, requestMethod);
        TmsHttpRequest.setDefaultHeaders(context, request);

        if("png".equals(fileExtension)) {
            request.header("Accept", "image/png");
        }
        if("jpg".equals(fileExtension)) {
            request.header("Accept", "image/jpeg");
        }
        if("tiff".equals(fileExtension)) {
            request.header("Accept", "image/tiff");
        }
        if("gif".equals(fileExtension)) {
            request.header("Accept", "image/gif");
        }
        if("bmp".equals(fileExtension)) {
            request.header("Accept", "image/bmp");
        }
        if("pdf".equals(fileExtension)) {
            request.header("Accept", "application/pdf");
        }

        if(!Util.isEmptyString(xml)) {
            Log.d(Util.getTag(context), xml);
            request.contentType("application/xml");
            request.send(xml);
        }

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "getFileWithExt: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "getFileWithExt: HTTP " + responseCode + ": " + request.message());
        }

        return request;
    }

    /**
     * GET download with the default tmp. filename and no body, returned as a content Uri.
     */
    @Nullable
    public static Uri getFileToUri(Context context,String apiUrl, Map<String, String> params, String fileFormatDoc) throws Exception {
        return TmsHttpRequest.getFileToUri(context, apiUrl, params, null, fileFormatDoc, null, "GET");
    }

    /**
     * Same download with a caller-chosen filename and body, always using GET.
     */
    public static Uri getFileToUri(Context context,String apiUrl, Map<String, String> params, String filename, String fileFormat, String xml) throws Exception {
        return TmsHttpRequest.getFileToUri(context, apiUrl, params, filename, fileFormat, xml, "GET");
    }
    /**
     * @param apiUrl - The API suffix (i.e., /users/login)
     * @param params - HashMap of arguments. Example: HashMap<String, String> map = new HashMap<>
     * @param filename - supply name to change for file suggested by web server
     * @param fileFormatDoc - file extension; also selects the Accept header sent to the server
     * @param xml - http request body (usually XML)
     * @return content Uri of the downloaded file
     */
    @Nullable
    public static Uri getFileToUri(Context context,String apiUrl, Map<String, String> params,
                                   String filename, String fileFormatDoc, String xml, String requestMethod) throws Exception {
        // Failures surface as exceptions, so a null result can come only from the media-store
        // step.
        Uri imagePath = null;

        try {
            File imageFile = TmsHttpRequest.getFile(context, apiUrl, params, filename, fileFormatDoc, xml, requestMethod);

            // Nothing downloaded is a failure that the callers report from their catch.
            if (imageFile == null) {
                throw new Exception("Unable to download file: " + apiUrl);
            }
            imagePath = TmsHttpRequest.getContentUriForFile(context, imageFile.getAbsolutePath());
        } catch(HttpRequest.HttpRequestException e) {
            Log.e(Util.getTag(), "Caught HttpRequest.HttpRequestException, rethrowing", e);
            throw new Exception(e);
        }

        return imagePath;
    }

    // Looks up the file in the media store, inserting it when not yet present
    private static Uri getContentUriForFile(Context context, String absPath) {
        Uri uri = null;

        Log.v(Util.getTag(), "getContentUriForFile: " + absPath);

        // Matches on the DATA column, which holds the file's absolute path. A hit yields
        // EXTERNAL_CONTENT_URI with the row id appended as its last path segment.
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);

        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = Uri.withAppendedPath(baseUri, Integer.toString(id));
        } else if (!absPath.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absPath);
            try {
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (IllegalArgumentException | SecurityException e) {
                // Android 10 and later refuse a path in _data: share the file through the app's provider.
                uri = Util.UriFromFile(context, new java.io.File(absPath));
            }
        }
        // The cursor is closed after either branch has produced its Uri, and a null cursor from
        // the resolver is tolerated.
        if (c != null) {
            c.close();
        }

        return uri;
    }

    /**
     *
     * @param apiUrl
     * @param params
     * @param filename - supply name to change for file suggested by web server
     * @param fileFormatDoc - file extension; also selects the Accept header sent to the server
     * @param xml
     * @return
     */
    @Nullable
    @Deprecated
    public static File getFile(Context context,String apiUrl, Map<String, String> params,
                               String filename, String fileFormatDoc, String xml) {
        // Fixes the verb to GET.
        return getFile(context, apiUrl, params, filename, fileFormatDoc, xml, "GET");
    }

    /**
     *
     * @param apiUrl
     * @param params
     * @param filename - supply name to change for file suggested by web server
     * @param fileFormatDoc - file extension; also selects the Accept header sent to the server
     * @param xml
     * @return
     */
    @Nullable
    @Deprecated
    public static File getFile(Context context,String apiUrl, Map<String, String> params,
                               String filename, String fileFormatDoc, String xml, String requestMethod) {
        // Returns the written file, or null when the code is 400 or more or any IOException
        // occurs. HttpRequestException is unchecked and not caught here, so it reaches the caller;
        // getFileToUri wraps it.
        File f = null;

        try {
            HttpRequest request = getFileWithExt(context, apiUrl, params, fileFormatDoc, xml, requestMethod);

            int responseCode = request.code();
            if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
                Log.e(Util.getTag(), "getFile: HTTP " + responseCode + ": " + request.message());
            } else {
                Log.d(Util.getTag(), "getFile: HTTP " + responseCode + ": " + request.message());
            }

            // Only codes of 400 and above skip the write. Any lower code, redirects included, has
            // its body saved.
            if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                Log.d(Util.getTag(context), "Unable to download file.");
            } else {
                Log.i(Util.getTag(context), "Filepath: " + FILEPATH);
                File outputDir = new File(FILEPATH);
                if (!outputDir.exists()) {
                    if(!outputDir.mkdirs()) {
                        Log.i(Util.getTag(context), "Unable to create directory!!!");
                        throw new IOException("Unable to create directory for: " + FILEPATH);
                    }
                    Log.i(Util.getTag(context), "Created output directory!");
                }

                // With no extension given, the type is guessed from the response. An svg
                // Content-Type gives svg; anything else, including a missing one, gives png.
                if (fileFormatDoc == null || fileFormatDoc.isEmpty()) {
                    fileFormatDoc = "png";
                    String contentType = request.contentType();
                    if (contentType != null && contentType.contains("svg")) {
                        fileFormatDoc = "svg";
                    }
                }

                // The body is written to filename + extension under FILEPATH, and that path is
                // returned. With no filename it is tmp.<ext>, e.g. "tmp.png". Whatever a previous
                // download left there is overwritten.
                if (Util.isEmptyString(filename))
                    filename = "tmp.";

                // The name is filename followed directly by the extension, with no dot added. A
                // caller's filename needs its own trailing dot, so 'report.' with 'pdf' gives
                // report.pdf.
                File outFile = new File(FILEPATH, filename + fileFormatDoc);
                FileOutputStream fileWriter = new FileOutputStream(outFile);
                Log.i(Util.getTag(context), "Created output file!");

                try {
                    // bytes() reads the whole body into memory before writing. The finally closes
                    // the stream even when reading or writing throws, and that IOException then
                    // lands in the outer catch.
                    byte[] buffer = request.bytes();
                    fileWriter.write(buffer, 0, buffer.length);

                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }
                Log.i(Util.getTag(context), "File closed");

                f = outFile;
            }
        } catch(IOException e) {
            Log.i(Util.getTag(context), "Unable to download file");
            Log.i(Util.getTag(context), e.getMessage());
        }

        return f;
    }

    /**
     * PUT without query parameters. A non-empty xml becomes an application/xml body, and the code
     * is read so the returned request holds the response.
     */
    @CheckResult
    public static HttpRequest put(Context context, String apiUrl, String xml) {
        String fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "PUT");
        setDefaultHeaders(context, request);

        if(!Util.isEmptyString(xml)) {
            request.contentType("application/xml");
            request.send(xml);
        }

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "put: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "put: HTTP " + responseCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Same as the three-argument put, but with params appended as a query string. For no params,
     * the three-argument overload is the one to call.
     */
    @CheckResult
    public static HttpRequest put(Context context, String apiUrl, HashMap<String, String> params, String xml) {
        String fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "PUT");
        TmsHttpRequest.setDefaultHeaders(context, request);

        if(!Util.isEmptyString(xml)) {
            request.contentType("application/xml");
            request.send(xml);
        }

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "put: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "put: HTTP " + responseCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Posts to the fixed /users/login path with no body, adding HTTP Basic credentials on top of
     * the default headers. Reading the code sends it.
     */
    public static HttpRequest login(Context context, String username, String password) {
        HttpRequest request = new HttpRequest(TmsHttpRequest.getBaseUrl(context) + "/users/login", "POST");

        TmsHttpRequest.setDefaultHeaders(context, request);
        request.basic(username, password);

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "login: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "login: HTTP " + responseCode + ": " + request.message());
        }
        return request;
    }

    /**
     * POST without query parameters.
     */
    @Nullable
    public static HttpRequest post(Context context, String apiUrl, String xml) {
        return post(context, apiUrl, null, xml);
    }

    /**
     * Unlike the other verbs, this does not read or log the response code. The caller reads the
     * response from the returned request.
     */
    @Nullable
    public static HttpRequest post(Context context, String apiUrl, HashMap<String, String> params, String xml) {
        String fullUrl;
        if(params == null) {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        } else {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
        }

        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "POST");

        TmsHttpRequest.setDefaultHeaders(context, request);

        if(!Util.isEmptyString(xml)) {
            request.contentType("application/xml");
            request.send(xml);
        }

        return request;
    }

    /**
     * @param params - HashMap of arguments. Example: HashMap<String, String> map = new HashMap<>(); map.put(key, value);
     */
    @CheckResult
    public static HttpRequest postImage(Context context, String apiUrl, HashMap<String, String> params, byte[] imageBytes) {
        HttpRequest request;

        if(imageBytes == null) {
            request = TmsHttpRequest.post(context, apiUrl, params, null);
        } else {
            String fullUrl;
            if(params == null) {
                fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
            } else {
                fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
            }

            Log.d(Util.getTag(context), "URL: " + fullUrl);
            request = new HttpRequest(fullUrl, "POST");

            TmsHttpRequest.setDefaultHeaders(context, request);

            if(imageBytes.length > 0) {
                request.contentType("image/tiff");
                request.send(imageBytes);
            }

            int responseCode = request.code();
            if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
                Log.e(Util.getTag(), "postImage: HTTP " + responseCode + ": " + request.message());
            } else {
                Log.d(Util.getTag(), "postImage: HTTP " + responseCode + ": " + request.message());
            }
        }

        return request;
    }

    /** For new images without any parameters */
    @CheckResult
    public static HttpRequest postNewImage(Context context, String apiUrl, byte[] imageBytes) {
        String fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "POST");

        TmsHttpRequest.setDefaultHeaders(context, request);

        if(imageBytes.length > 0) {
            request.contentType("image/tiff");
            request.send(imageBytes);
        }

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "postNewImage: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "postNewImage: HTTP " + responseCode + ": " + request.message());
        }

        return request;
    }

    /**
     * @return Timeout in milliseconds
     */
    public static int getTimeout(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("timeout", "30000"));
    }

    /**
     * The URL is looked up per PIN under <pin>.url; with no current PIN the key becomes
     * MISSING.url. An empty result falls back to the global url preference, which is null when
     * unset.
     */
    public static String getBaseUrl(Context context) {
        SharedPreferences sp;

        sp = PreferenceManager.getDefaultSharedPreferences(context);

        String currentPIN = sp.getString("carrierdriver.current_pin", "MISSING");
        String url = sp.getString(currentPIN + ".url", "");

        if(url.isEmpty()) {
            url = PreferenceManager.getDefaultSharedPreferences(context).getString("url", null);
        }

        return url;
    }

    /**
     * Applies gzip, connect timeout, authorization, and the user agent and company id headers. A
     * stored current PIN switches to the PIN-keyed overload. Otherwise the token is the device id
     * and the company id comes from Util. The request is changed in place and also returned, so
     * the verb methods here ignore the result.
     */
    public static HttpRequest setDefaultHeaders(Context context, HttpRequest request) {
        Map<String, String> headers = new HashMap<>();

        String deviceId;

        // acceptGzipEncoding asks for gzip and uncompress(true) has the library inflate it, so
        // callers read plain text.
        request.acceptGzipEncoding().uncompress(true);
        request.connectTimeout(getTimeout(context));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String pin = sp.getString("carrierdriver.current_pin", "");

        boolean usePinBasesAuthentication = !pin.isEmpty();

        if(usePinBasesAuthentication) {
            request = setDefaultHeaders(pin, context, request);
        } else {
            deviceId = sp.getString("deviceId", "");
            if(!Util.isEmptyString(deviceId)) {
                // An empty device id means no Authorization header at all.
                request.authorization("Token " + deviceId);
            }

            headers.put("User-Agent", getUserAgent(context));
            headers.put("X-com.mcleodsoftware.CompanyID", Util.getCompanyId(context));

            request.headers(headers);
        }

        return request;
    }

    /**
     * Reads <pin>.auth_token and <pin>.cust_company_id, so each PIN carries its own credentials
     * and company. A missing token sends no Authorization header, and a missing company id is sent
     * as an empty header value.
     */
    public static HttpRequest setDefaultHeaders(String pin,
                                                Context context,
                                                HttpRequest request) {
        Map<String, String> headers = new HashMap<>();

        String authenticationToken;

        request.acceptGzipEncoding().uncompress(true);
        request.connectTimeout(getTimeout(context));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        authenticationToken = sp.getString(pin + ".auth_token", "");
        if(!Util.isEmptyString(authenticationToken)) {
            request.authorization("Token " + authenticationToken);
        }

        headers.put("User-Agent", getUserAgent(context));
        headers.put("X-com.mcleodsoftware.CompanyID", sp.getString(pin + ".cust_company_id", ""));

        request.headers(headers);

        return request;
    }

    /**
     * @return name/versionName.versionCode (device; model; Android sdkInt;)
     */
    public static String getUserAgent(Context context) {
        String app_ver = "";
        int app_code = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            app_code = pinfo.versionCode;
            app_ver = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        StringBuilder userAgent = new StringBuilder();
        String userAgentName = context.getResources().getString(R.string.user_agent_name);
        String[] asBadChars = {",", ".", " ", ":", "-", "'", "\"", ";", "!", "/"};

        for(String badChar : asBadChars) {
            if(userAgentName.contains(badChar)) {
                String error = "The string [" + userAgentName + "] cannot be used as a user agent. Defaulting to 'stopgap'.";
                Log.e(Util.getTag(context), error);
                userAgentName = "stopgap";
            }
        }

        userAgent.append(userAgentName)
                .append("/")
                .append(app_ver)
                .append(".")
                .append(app_code)
                .append(" (")
                .append(Build.DEVICE)
                .append("; ")
                .append(Build.MODEL)
                .append("; ")
                .append("Android ")
                .append(Build.VERSION.SDK_INT)
                .append(";)");

        return userAgent.toString();
    }

    /**
     * DELETE with optional query parameters and no body. The code is read, so the request returns
     * holding its response.
     */
    public static HttpRequest delete(Context context, String apiUrl, HashMap<String, String> params) {
        String fullUrl;
        if(params == null) {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl);
        } else {
            fullUrl = HttpRequest.append(TmsHttpRequest.getBaseUrl(context) + apiUrl, params);
        }
        Log.d(Util.getTag(context), "URL: " + fullUrl);
        HttpRequest request = new HttpRequest(fullUrl, "DELETE");

        TmsHttpRequest.setDefaultHeaders(context, request);

        int responseCode = request.code();
        if(responseCode > HttpURLConnection.HTTP_MULT_CHOICE) {
            Log.e(Util.getTag(), "delete: HTTP " + responseCode + ": " + request.message());
        } else {
            Log.d(Util.getTag(), "delete: HTTP " + responseCode + ": " + request.message());
        }
        return request;
    }

    /**
     * Pulls the root cause out of an HTML error page: the text after the marker up to the next
     * newline, or to the end when none follows. Example: '...<pre>java.io.IOException: x\n...'
     * gives 'java.io.IOException: x'. Other input is returned unchanged. response must be
     * non-null, since it is logged and searched.
     */
    public static String cleanErrorResponse(String response) {
        Log.d(Util.getTag(ContextWrapper.CONTEXT), response);
        String errStartTag = "<b>root cause</b> <pre>";

        if(response.contains(errStartTag)) {
            int errStartIndex = response.indexOf(errStartTag) + errStartTag.length();
            int errEndIndex = response.indexOf("\n", errStartIndex);
            if (errEndIndex < 0) {
                errEndIndex = response.length();
            }
            response = response.substring(errStartIndex, errEndIndex);
        }

        return response;
    }
}
