/*
 * Sends one POST call to the game server as an AsyncTask and hands the parsed Response to
 * callbacks on the UI thread. A Builder collects flags, cache time, callbacks, parameters and an
 * optional image, and build copies them into the task. onPreExecute may show a loading dialog.
 * doInBackground either replays a fresh body cached in PreferenceStore under the MD5 of the query
 * string, or sends the request and caches successful bodies. onPostExecute closes the dialog and
 * runs the success, error or failure callback, while background errors surface as toasts through
 * publishProgress.
 */
package ir.vallaren.wow.Tools;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import ir.vallaren.wow.Activity.BaseActivity;
import ir.vallaren.wow.Data.Player;
import ir.vallaren.wow.Data.Response;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * load data from internet with caching layer
 */
public class HotDataLoader extends AsyncTask<Void, String, Response> {

    /**
     * Names of server calls; within this class only login is used, compared by name against the
     * method parameter ignoring case in addAuthParams.
     */
    public enum ApiMethod {

        join, login, getQuestionCategory, designQuestion, getQuestion, rejectOffer, acceptOffer, getHelp,
        deleteByLevel, skipQuestion, sendAnswer, changePassword,

        getCup, getPlayerAvatar, getProvince, getFootball, updateProfile, updateProfile2, changeEmail,
        updateProfileAdditional, updateProfilePersonal, getUserDetail,
        getProduct, buyProduct, recoveryAccount, reportQuestion, reportPlayer, myDesign, deleteQuestion,
        getMyDesignedQuestionDetail, editQuestion,

        notifiMedal, useReward, resendEmail,

        fetch, checkDevice,

        registerSolver,

    }

    /**
     * Each setter returns the builder so calls can be chained; by default the progress dialog and
     * error toasts are on, the reply is read, and caching is off.
     */
    public static class Builder {

        //state
        private boolean showProgress = true;
        private boolean showErrors = true;
        private boolean localOnly = false;

        //cache
        private long cacheTime = 0;

        //events
        private DataRunnable onSuccess = null;
        private DataRunnable onError = null;
        private DataRunnable onFailure = null;

        /**
         * Filled only by addAuthParams, so a builder that never calls it leaves the loader with
         * null params.
         */
        private Map<String, String> params = null;

        private File imageFile=null;

        //instances
        private BaseActivity activity;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public Builder setShowErrors(boolean showErrors) {
            this.showErrors = showErrors;
            return this;
        }

        public Builder setLocalOnly(boolean localOnly) {
            this.localOnly = localOnly;
            return this;
        }

        public Builder setCacheTime(long cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        public Builder setOnSuccess(DataRunnable onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public Builder setOnError(DataRunnable onError) {
            this.onError = onError;
            return this;
        }

        public Builder setOnFailure(DataRunnable onFailure) {
            this.onFailure = onFailure;
            return this;
        }

        /**
         * Adds the device id as uuid and the fixed version 19 to the given map, then keeps that
         * same map. When a Player instance exists and the method parameter is not login, the
         * player id and any non-empty stored password are added too, so the map must already hold
         * a method entry. Example: {method=getCup} for a logged-in player gains uuid, version=19,
         * playerID and password.
         */
        public Builder addAuthParams(Map<String, String> params) {
            params.put("uuid", UiUtils.getAndroidId(activity));
            params.put("version", String.valueOf(19));
            if (Player.getInstance(activity) != null) {
                if (!params.get("method").equalsIgnoreCase(ApiMethod.login.toString())) {
                    params.put("playerID", String.valueOf(Player.getInstance(activity).getId()));
                    if (UiUtils.isNotEmpty(Player.getInstance(activity).getPassword()))
                        params.put("password", Player.getInstance(activity).getPassword());
                }
            }
            this.params = params;
            return this;
        }

        public Builder setImageFile(File imageFile) {
            this.imageFile = imageFile;
            return this;
        }

        public HotDataLoader build() {
            return new HotDataLoader(this);
        }

    }

    //state
    private boolean showProgress;
    private boolean showErrors;
    private boolean localOnly;

    //cache
    private long cacheTime;

    //events
    private DataRunnable onSuccess;
    private DataRunnable onError;
    private DataRunnable onFailure;

    private Map<String, String> params;

    Dialog progressDialog;

    private BaseActivity activity;
    private File imageFile;

    /**
     * create a instance of loader
     *
     * @param builder builder
     */
    public HotDataLoader(Builder builder) {
        this.activity = builder.activity;
        this.showProgress = builder.showProgress;
        this.showErrors = builder.showErrors;
        this.localOnly = builder.localOnly;
        this.cacheTime = builder.cacheTime;
        this.onSuccess = builder.onSuccess;
        this.onError = builder.onError;
        this.params = builder.params;
        this.onFailure = builder.onFailure;
        this.imageFile=builder.imageFile;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is up while the request is in
     * flight; progressDialog stays null when showProgress is off.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress)
            progressDialog = activity.showLoadingDialog();
    }

    @Override
    protected Response doInBackground(Void... params) {
        // Null is the failure result: it stays null without a network and is reset to null when a
        // cached body or an online call throws, which makes onPostExecute run onFailure.
        Response response = null;
        if (UiUtils.isNetworkConnected(activity)) {
            //init
            String identifier = UiUtils.md5(buildQuery(this.params));
            CacheEntry entry = null;
            if (cacheTime > 0) {
                //load from cache
                Log.w("HotLoader", "check cache... " + identifier);
                try {
                    String entryJson = PreferenceStore.getInstance(activity).getString(identifier, null);
                    if (entryJson != null) {
                        entry = fromJson(entryJson);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An unreadable stored entry is deleted so later calls go online instead of
                    // failing on it again.
                    PreferenceStore.getInstance(activity).remove(identifier);
                }
            }
            // Entries older than cacheTime milliseconds count as missing. Example: cacheTime 60000
            // and an entry stored 90000 ms ago gives 90000 > 60000, so the request goes online.
            if (entry != null)
                if (System.currentTimeMillis() - entry.getTime() > cacheTime)
                    entry = null;
            response = new Response();
            if (entry != null && entry.getResponse() != null) {
                try {
                    Log.e("HotLoader", "load from cache... " + entry.getResponse());
                    // Cached replies are parsed with setUpdatePlayer(false) and a fixed code 200,
                    // while online replies use true and the real HTTP status.
                    response.setUpdatePlayer(false);
                    response.parse(activity, new JSONObject(entry.getResponse()));
                    response.setCode(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PreferenceStore.getInstance(activity).remove(identifier);
                    response = null;
                }

            } else {
                //load from internet
                try {
                    Log.w("HotLoader", "load online");
                    //connect
                    Request request;
                    // A set image file switches to a multipart body carrying the file beside the
                    // parameters. Both variants send a JaX header holding the MD5 of the MD5 of
                    // the device id.
                    if (imageFile!=null){
                        request = new Request.Builder()
                                .url(serverUrl())
                                .header("JaX", UiUtils.md5(UiUtils.md5(UiUtils.getAndroidId(activity))))
                                .post(buildMultipartBody(this.params))
                                .build();
                    }
                    else{
                        request= new Request.Builder()
                                .url(serverUrl())
                                .header("JaX", UiUtils.md5(UiUtils.md5(UiUtils.getAndroidId(activity))))
                                .post(buildFormBody(this.params))
                                .build();
                    }

                    // execute blocks this background thread until the server answers, and network
                    // errors land in the catch below. With localOnly the request is still sent but
                    // the body is closed unread, so the Response is never parsed.
                    okhttp3.Response httpResponse = new OkHttpClient().newCall(request).execute();
                    //load
                    if (!localOnly) {
                        String resp = httpResponse.body().string();
                        Log.w("HotLoader", "response " + resp);
                        response.setUpdatePlayer(true);
                        response.parse(activity, new JSONObject(resp));
                        response.setCode(httpResponse.code());
                        // Only success replies are cached, as the raw body, which the cache path
                        // parses again; the entry's time is taken at creation, just after the
                        // reply arrived.
                        if (cacheTime > 0 && response.getType() == Response.ResponseType.success) {
                            CacheEntry newEntry = new CacheEntry();
                            newEntry.setResponse(resp);
                            PreferenceStore.getInstance(activity).putString(identifier, toJson(newEntry));
                        }
                    } else
                        httpResponse.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response = null;
                    // onProgressUpdate shows this message as a toast on the UI thread when
                    // showErrors is set; a missing connection is reported the same way below.
                    publishProgress("عدم دسترسی به سرور");
                }
            }
        } else {
            publishProgress("عدم دسترسی به اینترنت");
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (showErrors)
            UiUtils.showToast(activity, values[0], 0);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // Both checks are needed because progressDialog is only assigned when showProgress was on.
        if (showProgress && progressDialog != null)
            activity.dismissDialog(progressDialog);
        // A response whose type is neither success nor error runs no callback, and a null response
        // runs onFailure without a payload.
        if (response != null) {

            if (response.getType() == Response.ResponseType.success) {
                if (onSuccess != null) {
                    onSuccess.setPayload(response);
                    activity.runOnUiThread(onSuccess);
                }
            }

            if (response.getType() == Response.ResponseType.error) {
                if (onError != null) {
                    onError.setPayload(response);
                    activity.runOnUiThread(onError);
                    // Removes any cache entry for the same parameters; this sits inside the
                    // onError check, so it happens only when an error callback is set.
                    PreferenceStore.getInstance(activity).remove(UiUtils.md5(buildQuery(this.params)));
                }
            }
        } else {
            if (onFailure != null)
                activity.runOnUiThread(onFailure);
        }
    }

    /**
     * The game server's address: the setting "wow.server", by default the live server.
     */
    private static String serverUrl() {
        return System.getProperty("wow.server", "https://api.example/Hot.php");
    }

    /**
     * build query from request parameters
     *
     * @param params parameters
     * @return string
     */
    private String buildQuery(Map<String, String> params) {
        // Appends key=value& for each entry and cuts the final "&". Example: {method=getCup,
        // version=19}, iterated in that order, gives "method=getCup&version=19".
        String value = "";
        for (Map.Entry<String, String> entry : params.entrySet())
            value += entry.getKey() + "=" + entry.getValue() + "&";
        return value.substring(0, value.length() - 1);
    }

    private RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // String.valueOf turns a null value into the text "null".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }
    /**
     * The file goes first as a part named file with the image/png media type, followed by one text
     * part per parameter.
     */
    private MultipartBody buildMultipartBody(Map<String,String> params){
        MultipartBody.Builder builder=new MultipartBody.Builder().
                setType(MultipartBody.FORM).addFormDataPart("file",imageFile.getName()
                ,RequestBody.create(MediaType.parse("image/png"),imageFile));
        for (Map.Entry<String,String> entry:params.entrySet()){
            builder.addFormDataPart(entry.getKey(),String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * serialize entry to json
     *
     * @param entry entry
     * @return json
     */
    private String toJson(CacheEntry entry) {
        // Returns null if a put fails; the stored time is the entry's creation time.
        String json = null;
        try {
            JSONObject object = new JSONObject();
            object.put("time", entry.getTime());
            object.put("response", entry.getResponse());
            json = object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * build entry from json
     *
     * @param json json
     * @return entry
     */
    private CacheEntry fromJson(String json) {
        // Returns null when the text is not JSON or lacks a long time or string response, which
        // doInBackground treats as a cache miss; the stored time replaces the constructor's.
        CacheEntry entry = null;
        try {
            JSONObject object = new JSONObject(json);
            entry = new CacheEntry();
            entry.setTime(object.getLong("time"));
            entry.setResponse(object.getString("response"));
        } catch (Exception ex) {
            ex.printStackTrace();
            entry = null;
        }
        return entry;
    }

    /**
     * object to store cache in preference
     */
    private class CacheEntry {

        private long time;
        private String response;

        /**
         * create entry
         */
        public CacheEntry() {
            time = System.currentTimeMillis();
        }

        /**
         * Getter method for property <tt>response</tt>.
         *
         * @return property value of response
         */
        public String getResponse() {
            return response;
        }

        /**
         * Setter method for property <tt>response</tt>.
         *
         * @param response value to be assigned to property response
         */
        public void setResponse(String response) {
            this.response = response;
        }

        /**
         * Getter method for property <tt>time</tt>.
         *
         * @return property value of time
         */
        public long getTime() {
            return time;
        }

        /**
         * Setter method for property <tt>time</tt>.
         *
         * @param time value to be assigned to property time
         */
        public void setTime(long time) {
            this.time = time;
        }

    }
}
