/*
 * Wraps one shared asynchronous HTTP client behind static helpers for GET and POST. Each helper
 * first checks that a network is connected and then that it is available. If either check fails,
 * it shows a toast and sends nothing; getForException also throws in that case. Otherwise it sets
 * the user agent, turns off URL encoding, adds authentication headers and starts the request. The
 * response goes to the caller's handler. Headers are added to the shared client rather than to one
 * request, so they go out again with later calls made through any helper.
 */
package com.dortatia.ren.http;

import android.content.Context;

import com.basecore.application.BaseApplication;
import com.basecore.util.core.Utils;
import com.basecore.util.netstate.NetWorkUtil;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.application.MyApplication;
import com.dortatia.ren.utils.LogUtil;

import org.apache.http.HttpEntity;

public class MyHttpClient {

	/**
	 * One client for the whole process; its user agent, encoding flag and headers are shared by
	 * all helpers.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context context, String url,
			AsyncHttpResponseHandler responseHandler) {
		// The connected check comes before the available check, and each failure has its own toast
		// message.
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				// With encoding off, callers must pass URLs that are already encoded.
				client.setURLEncodingEnabled(false);
				client.setUserAgent(Utils.getUserAgent(context));
				// Uses the stored "access_token", or an empty token when none is stored. The cast
				// requires the application context to be a MyApplication, otherwise it throws
				// ClassCastException.
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				// Returns at once; the result comes later through responseHandler.
				client.get(context, url, responseHandler);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}

	/**
	 * Sends "from" and "token" headers instead of a bearer token. The token is read from
	 * BaseApplication.application, not from the given context.
	 */
	public static void getForLeJiao(Context context, String url,
			AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.setURLEncodingEnabled(false);
				client.setUserAgent(Utils.getUserAgent(context));
				client.addHeader("from", "Android");
				String lejiaoToken = BaseApplication.application.getPreferenceConfig().getString("lejiao_token", "");
				client.addHeader("token",lejiaoToken);
				client.get(context, url, responseHandler);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}
	
	public static void postForLeJiao(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.setUserAgent(Utils.getUserAgent(context));
				client.setURLEncodingEnabled(false);
				client.addHeader("from", "Android");
				String lejiaoToken = BaseApplication.application.getPreferenceConfig().getString("lejiao_token", "");
				client.addHeader("token",lejiaoToken);
				client.post(context, url, params, responseHandler);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}
	


	/**
	 * Same request as get, but a failed network check both shows the toast and throws an Exception
	 * with the same message, so callers can stop their own flow.
	 */
	public static void getForException(Context context, String url,
			AsyncHttpResponseHandler responseHandler) throws Exception {
		if (!NetWorkUtil.isNetworkConnected(context)) {
			CustomToast.showToast(context, "请检查网络连接");
			throw new Exception("请检查网络连接");
		} else {
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				CustomToast.showToast(context, "当前网络不可用");
				throw new Exception("当前网络不可用");
			} else {
				client.setURLEncodingEnabled(false);
				client.setUserAgent(Utils.getUserAgent(context));
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				client.get(context, url, responseHandler);
			}
		}

	}

	/**
	 * Query parameters go in params; the request itself is built the same way as the plain get.
	 */
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.setUserAgent(Utils.getUserAgent(context));
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				client.setURLEncodingEnabled(false);
				client.get(context, url, params, responseHandler);

			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}

	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				client.setUserAgent(Utils.getUserAgent(context));
				client.setURLEncodingEnabled(false);
				client.post(context, url, params, responseHandler);
				// Logs the URL after the request is queued, not when it completes.
				LogUtil.getLogger().d(url);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}

	/**
	 * 代用jpush registrationID
	 * 
	 * */
	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, String registId) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				// The registrationID header stays on the shared client after this call, so later
				// requests send it as well.
				client.addHeader("registrationID", registId);
				client.setUserAgent(Utils.getUserAgent(context));
				client.setURLEncodingEnabled(false);
				client.post(context, url, params, responseHandler);
				LogUtil.getLogger().d(url);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}

	/**
	 * Posts a raw entity with the caller's content type instead of form parameters.
	 */
	public static void post(Context context, String url, HttpEntity entity,
			String contentType, AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				client.setUserAgent(Utils.getUserAgent(context));
				client.setURLEncodingEnabled(false);
				client.post(context, url, entity, contentType, responseHandler);
				LogUtil.getLogger().d(url);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}

	/**
	 * Builds and sends the same request as the four-argument post, including the URL log.
	 */
	public static void bindJPush(Context context, String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (NetWorkUtil.isNetworkConnected(context)) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				client.addHeader("authorization", "Bearer "
						+ ((MyApplication) context.getApplicationContext())
								.getPreferenceConfig().getString("access_token",
										""));
				client.setUserAgent(Utils.getUserAgent(context));
				client.setURLEncodingEnabled(false);
				client.post(context, url, params, responseHandler);
				LogUtil.getLogger().d(url);
			} else {
				CustomToast.showToast(context, "当前网络不可用");
			}
		} else {
			CustomToast.showToast(context, "请检查网络连接");
		}
	}
}
