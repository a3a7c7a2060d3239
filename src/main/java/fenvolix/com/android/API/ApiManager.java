/*
 * Sends JSON API requests with OkHttp and hands each reply to an ApiManagerListener on the main
 * thread. doPostRequest and doGetRequest first check the network, copy the request options into
 * instance fields, add a "BEARER" token header except on the authenticate URL, and enqueue the
 * call with the single shared callback. That callback reads those fields back, so with two
 * requests in flight on one ApiManager both replies use the options of the request started last. A
 * reply whose "result" is "1" goes to one of the onSuccess overloads, chosen by the type of
 * "value"; any other result goes to onFail, and a non-2xx status shows an alert or posts a
 * TokenExpireEvent.
 */
package fenvolix.com.android.API;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.EventBusCustom.TokenExpireEvent;
import fenvolix.com.android.object.utils;

public class ApiManager {
	/**
	 * Every reply body must carry result, message, errorcode and value, because onResponse reads
	 * all four with getString; a body missing any of them ends in the outer catch, and no listener
	 * method runs.
	 */
	private final String KEY_RESULT = "result";
	private final String KEY_MESSAGE = "message";
	private final String KEY_ERROR_CODE = "errorcode";
	private final MediaType JSON = MediaType
			.parse("application/json; charset=utf-8");
	private final String TAG = "APIManager";
	private Request requestHttp;
	private ApiManagerListener listener;
	private ProgressDialog mDialog = null;
	private OkHttpClient client;
	private ApiMangerParams param;
	public String strFormatJSONObject = "";
	public static final String DATA_MASTER = "data_master";
	public static final String KEY_VALUE = "value";
	public static final String DATA_URL = "data_url";
	private Activity activity = null;
	private String messageToast = "";
	private boolean isShowToast = false, isFinishActivity = false;

	/**
	 * One ProgressDialog is made here and reused by every request; since it cannot be cancelled,
	 * only the callback paths or ShowAlertDialog dismiss it.
	 */
	public ApiManager(Activity activity, ApiManagerListener listener) {
		client = new OkHttpClient();
		this.activity = activity;
		this.listener = listener;
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage("กำลังโหลด");
		mDialog.setCancelable(false);
	}

	/**
	 * doPostRequest overwrites this whenever jRequest is set; otherwise the value is unused and
	 * the body stays empty.
	 */
	public void setJsonPostRequest(String jsonPost) {
		strFormatJSONObject = jsonPost;
	}

	// https client builder using the platform's default certificate and hostname checks
	private static OkHttpClient.Builder getUnsafeOkHttpClient() {
		return new OkHttpClient.Builder();
	}

	// API-POST
	public void doPostRequest(final ApiMangerParams apiMangerParams) {
		// The network check comes before the null check; with no connection a toast is shown and
		// the listener never hears back.
		if(!utils.isNetworkAvailable(activity)){
			Toast.makeText(activity,"กรุณาเชื่อมต่อ internet",Toast.LENGTH_SHORT).show();
			return;
		}
		if (apiMangerParams == null) {
			return;
		}
		if (apiMangerParams.isShowDialog && mDialog != null
				&& activity != null && !activity.isFinishing()) {
			mDialog.show();
		}
		// These options go into fields rather than into the callback, since the one callback
		// object serves every request this instance starts.
		isShowToast = apiMangerParams.isShowToastSuccess;
		messageToast = apiMangerParams.messageToast;
		isFinishActivity = apiMangerParams.isFinishActivity;
		param = apiMangerParams;
		OkHttpClient.Builder builder = getUnsafeOkHttpClient();
		// Connect and read may each take up to 300 s, but write is capped at 30 s; GET uses 30 s
		// for all three.
		builder.connectTimeout(300L, TimeUnit.SECONDS);
		builder.writeTimeout(30L, TimeUnit.SECONDS);
		builder.readTimeout(300L, TimeUnit.SECONDS);
		// The authenticate call goes without a header; every other URL gets "BEARER " plus the
		// token saved in SharePreferenceManager.
		if (apiMangerParams.url.equals(ApiHelper.URL_AUTHENTICATE)) {
			apiMangerParams.Authorization = "";
		} else {
			apiMangerParams.Authorization = "BEARER "
					+ SharePreferenceManager.getData("token");
		}
		OkHttpClient client = builder.build();
		// Without jRequest the POST body has zero bytes and no content type.
		RequestBody formBody = RequestBody.create(null, new byte[0]);
		Request.Builder rb = new Request.Builder();

		rb.url(apiMangerParams.url);
		rb.post(formBody);
		if (!TextUtils.isEmpty(apiMangerParams.Authorization)) {
			rb.addHeader("Authorization", apiMangerParams.Authorization);
		}
		// A JSON body replaces the empty one, and strFormatJSONObject is overwritten with the text
		// that was sent.
		if (apiMangerParams.jRequest != null) {
			strFormatJSONObject = apiMangerParams.jRequest.toString();
			rb.post(RequestBody.create(JSON, strFormatJSONObject));
		}
		Request request = rb.build();
		Log.i(TAG, "--doPostRequest-- \n url = " + apiMangerParams.url
				+ "\n");
		// The call runs asynchronously; its reply reaches the callback on an OkHttp worker thread,
		// not the UI thread.
		client.newCall(request).enqueue(callback);
	}

	private Callback callback = new Callback() {
		@Override
		public void onFailure(Call call, final IOException e) {
			// Dialog and listener work is moved onto the main looper, because onFailure runs on a
			// worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if(listener==null){
							Log.e(TAG, "--onFailure-- \n listener = null\n");
						}
						Log.e(TAG, "--onFailure-- \n url = "
								+ call.request().url().toString() + "\n");
						Log.e(TAG, "--onFailure-- \n IOException = "
								+ e.toString() + "\n");
						if (mDialog != null && mDialog.isShowing()
								&& activity != null && !activity.isFinishing()) {
							mDialog.dismiss();
						}
						if (listener != null) {
							// The failure object is empty, so there are no message or errorcode
							// keys for the caller to read here.
							listener.onFail(new JSONObject());
						}
					} catch (Exception ex) {
						Log.e("", "" + ex.toString());
					}
				}
			});
		}

		@Override
		public void onResponse(Call call, final Response response) throws IOException {
			try {
				String strRequest = response.request().toString();
				response.request().tag().toString();
				// The body can be read only once; the text is kept for the fallback
				// onSuccess(String).
				final String strBody = response.body().string();
				Log.e("ApiManager --> " + strRequest, "response code = "
						+ response.code());
				// On a non-2xx status, a 401 whose reason phrase is "Invalid token" or "Token
				// Expired" posts a TokenExpireEvent, and any other status shows the status line in
				// an alert; the listener is told in neither case.
				if (!response.isSuccessful()) {
					if((response.message().equals("Invalid token") || response.message().equals("Token Expired")) && response.code() == 401){
						EventBus.getDefault().post(new TokenExpireEvent(response.message()));
					}else{
						ShowAlertDialog(response.toString());
					}
					return;
				}
				if(listener==null){
					Log.e(TAG, "--onResponse-- \n listener = null\n");
				}
				final JSONObject object = new JSONObject(strBody);
				final String result = object.getString(KEY_RESULT);
				final String message = object.getString(KEY_MESSAGE);
				final String errorcode = object.getString(KEY_ERROR_CODE);
				final String value = object.getString(KEY_VALUE);
				// Only the exact string "1" counts as success; "0", "true" or an empty string all
				// go to the error branch.
				if (result.equals("1")) { // กรณีข้อมูลถูกต้อง
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								// A non-empty server message wins over messageToast; if both are
								// empty, no toast is shown.
								if (isShowToast) {
									if (TextUtils.isEmpty(message)) {
										if (!TextUtils.isEmpty(messageToast)) {
											Toast.makeText(
													BaseOnActivity
															.getInstance(),
													messageToast,
													Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(
												BaseOnActivity.getInstance(),
												message, Toast.LENGTH_SHORT)
												.show();
									}
								}
								if (mDialog != null && mDialog.isShowing()
										&& activity != null
										&& !activity.isFinishing()) {
									mDialog.dismiss();
								}
								// The authenticate reply goes to the listener whole, whatever type
								// its value has.
								if (call.request().url().toString()
										.equals(ApiHelper.URL_AUTHENTICATE)) {
									listener.onSuccess(object);
								} else {
									// The type of "value" picks the overload: an array such as
									// [1,2] arrives as its JSON text, an object is re-parsed from
									// its text, and a boolean or double sends the whole reply
									// object.
									Object objValue = object.get(KEY_VALUE);
									if (objValue instanceof JSONArray) {
										listener.onSuccess(value);
									} else if (objValue instanceof JSONObject) {
										listener.onSuccess(new JSONObject(value));
									} else if (objValue instanceof Boolean) {
										listener.onSuccess(object);
									} else if (objValue instanceof Double) {
										listener.onSuccess(object);
									} else {
										// Integers, strings and JSON null land here and get the
										// raw body text, so a value of 5 sends the full body and
										// not "5".
										listener.onSuccess(strBody);
									}
								}
							} catch (Exception ex) {
								Log.e("", "ex = " + ex.toString());
							}
						}
					});
				} else { // กรณีข้อมูลผิด
					// The error object carries only message and errorcode from the reply.
					JSONObject objError = new JSONObject();
					objError.put(KEY_MESSAGE, message);
					objError.put(KEY_ERROR_CODE, errorcode);
					// With isShowDialogFail set, ShowAlertDialog both dismisses the progress
					// dialog and shows the message; without it, the dialog is just dismissed.
					if (param.isShowDialogFail) {
						if (response
								.request()
								.url()
								.toString()
								.equalsIgnoreCase(
										ApiHelper.URL_REPROCESS_SALE_ORDER)) {
							ShowAlertDialog("ไม่สามารถดำเนินการได้ \n\n"
									+ message);
						} else {
							ShowAlertDialog(message);
						}
					} else {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										if (mDialog != null
												&& mDialog.isShowing()
												&& activity != null
												&& !activity.isFinishing()) {
											mDialog.dismiss();
										}
									}
								});
					}
					// Unlike success, onFail is called directly on the OkHttp thread, which can be
					// before the posted dismiss or alert has run.
					if (listener != null) {
						listener.onFail(objError);
					}
				}
			} catch (Exception ex) {
				// JSON parse errors and listener exceptions thrown on this thread end here, and
				// are only logged.
				Log.e("apimanager-->response", "ex = " + ex.toString());
			}
		}
	};

	/**
	 * Returns the value of the first key the iterator yields that matches ignoring case, so
	 * "Result" matches "result"; if nothing matches, or the lookup throws, it returns null.
	 */
	public Object getIgnoreCase(JSONObject jsonObject, String key) {
		try {
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String key1 = iter.next();
				if (key1.equalsIgnoreCase(key)) {
					return jsonObject.get(key1);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs on the main looper: it dismisses the progress dialog, then shows a one-button popup
	 * whose button closes it and finishes the activity when isFinishActivity was set by the last
	 * request.
	 */
	private void ShowAlertDialog(final String strMessage) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing() && activity != null
						&& !activity.isFinishing()) {
					mDialog.dismiss();
				}
				utils.createPopup(activity, strMessage, "", "ตกลง",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								di.dismiss();
								if (activity != null
										&& !activity.isFinishing()
										&& isFinishActivity) {
									activity.finish();
								}
							}
						});
			}
		});
	}

	// ---------------------------------------------------------
	// API-GET
	public void doGetRequest(final ApiMangerParams apiMangerParams) {
		// GET checks for a null param before the network, the reverse of POST.
		if (apiMangerParams == null) {
			Log.e(TAG, "doGetRequest --> param = null");
			return;
		}
		if(!utils.isNetworkAvailable(activity)){
			Toast.makeText(activity,"กรุณา connect internet",Toast.LENGTH_SHORT).show();
			return;
		}
		if (apiMangerParams.isShowDialog) {
			mDialog.show();
		}
		isShowToast = apiMangerParams.isShowToastSuccess;
		messageToast = apiMangerParams.messageToast;
		isFinishActivity = apiMangerParams.isFinishActivity;
		param = apiMangerParams;
		OkHttpClient.Builder builder = getUnsafeOkHttpClient();
		builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
		builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
		builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
		if (apiMangerParams.url.equals(ApiHelper.URL_AUTHENTICATE)) {
			apiMangerParams.Authorization = "";
		} else {
			apiMangerParams.Authorization = "BEARER "
					+ SharePreferenceManager.getData("token");
		}
		// Unlike POST, the built client replaces the client field kept since construction.
		client = builder.build();
		Request request = null;
		// Only the request without Authorization carries apiMangerParams.tag.
		if (TextUtils.isEmpty(apiMangerParams.Authorization)) {
			request = new Request.Builder().url(apiMangerParams.url)
					.tag(apiMangerParams.tag).build();
		} else {
			request = new Request.Builder().url(apiMangerParams.url)
					.addHeader("Authorization", apiMangerParams.Authorization)
					.build();
		}
		Log.i(TAG, "--doGetRequest-- \n url = " + apiMangerParams.url + "\n");
		client.newCall(request).enqueue(callback);
	}

	// ================================================================================
	// #Interface
	public interface ApiManagerListener {
		/**
		 * Gets the whole reply for authenticate, a boolean or double value, or the value itself
		 * when it is an object.
		 */
		public void onSuccess(JSONObject object);

		/**
		 * Gets the value's JSON text when it is an array, or otherwise the raw reply body.
		 */
		public void onSuccess(String strResponse);

		public void onFail(JSONObject object);

		public void onUpdateView(JSONObject object);
	}

	// ================================================================================
	// #Object
	public static class ApiMangerParams {
		/**
		 * Each field is read once, when the request starts; changing them afterwards has no effect
		 * on that request.
		 */
		public boolean isShowDialog = true;
		public boolean isDataMaster = false;
		public boolean isFinishActivity = false;
		/**
		 * When false, a failed result closes the progress dialog with no alert and only calls
		 * onFail.
		 */
		public boolean isShowDialogFail = true;
		public String strJsonPostRequest = "";
		public String Authorization = "";
		public JSONObject jRequest = null;
		public String url = "";
		public String tag = "";
		public boolean isShowToastSuccess = false;
		/**
		 * Shown only if isShowToastSuccess is true and the server message is empty.
		 */
		public String messageToast = "สำเร็จ";

		public ApiMangerParams() {

		}
	}

}
