/*
 * Lets JavaScript in a WebView call into the hosting activity. Each @JavascriptInterface method
 * receives a JSON string from page script, and sometimes the name of a script callback function.
 * These calls arrive on a background thread, so anything that touches views, dialogs or navigation
 * is posted through runOnUiThread or the Handler made in the constructor. Asynchronous answers go
 * back through callbackJs, which evaluates "javascript:callbackId(json)" in the same WebView;
 * small helpers build those JSON payloads. Malformed JSON is usually only logged, and in that case
 * the page gets no callback.
 */
package com.evrovan.wxhline.base;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evrovan.wxhline.R;
import com.evrovan.wxhline.app.BaseActivity;
import com.evrovan.wxhline.app.AppPrefs;
import com.evrovan.wxhline.app.DeviceInfo;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.widget.CustomAlertDialog;
import com.evrovan.wxhline.base.widget.LoadingDialog;
import com.evrovan.wxhline.gzh.AccountDao;
import com.evrovan.wxhline.gzh.GzhAccount;
import com.evrovan.wxhline.gzh.GzhDetailActivity;
import com.evrovan.wxhline.gzh.SubscribeManager;
import com.evrovan.wxhline.offline.OfflineUrlUtils;
import com.evrovan.wxhline.read.activity.CommentWindowListener;
import com.evrovan.wxhline.read.activity.DetailPreViewActivity;
import com.evrovan.wxhline.read.activity.ReadCommonWebActivity;
import com.evrovan.wxhline.read.activity.ReadDetailActivity;
import com.evrovan.wxhline.read.entity.NewsEntity;
import com.evrovan.wxhline.read.ReadSource;
import com.evrovan.wxhline.search.SearchActivity;
import com.evrovan.wxhline.share.DefaultSharePlatformActionListener;
import com.evrovan.wxhline.share.ShareDialog;
import com.evrovan.wxhline.share.SharePlatformController;
import com.evrovan.wxhline.share.core.Platform;
import com.evrovan.wxhline.share.core.PlatformRegistryException;
import com.evrovan.wxhline.share.core.ShareParams;
import com.evrovan.wxhline.share.core.ShareSDK;
import com.evrovan.wxhline.utils.CacheDirs;
import com.evrovan.wxhline.utils.Encryptor;
import com.evrovan.wxhline.utils.Logger;
import com.wlx.common.async.BackgroundExecutor;
import com.wlx.common.imagecache.CacheKeyGenerator;
import com.wlx.common.imagecache.ImageLoadManager;
import com.wlx.common.imagecache.ImageLoader;
import com.wlx.common.util.AppUtils;
import com.wlx.common.util.BitmapUtils;
import com.wlx.common.util.ToastUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import lib.io.bytes.util.FileByteReader;
import com.wlx.common.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one activity and its WebView for its whole life. Every navigation, dialog and script
 * callback goes through these two references.
 */
class JSInvokerImpl implements JSInvoker {

	/**
	 * Values sent in the "result" field of share callbacks through createIntResultJo: 1 for
	 * success, 2 for any failure, 3 for cancel.
	 */
	private static final int SHARE_RESULT_SUCCESS = 1;
	private static final int SHARE_RESULT_FAILED = 2;
	private static final int SHARE_RESULT_CANCEL = 3;

	/**
	 * JSON keys read from comment requests by weixin_openSubmitComment and weixin_replyComment.
	 */
	private static final String COMMENT_SID = "sid";
	private static final String COMMENT_TOPICID = "topicId";
	private static final String COMMENT_REPLYID = "replyId";
	private static final String COMMENT_NICKNAME = "replyNickname";

	/**
	 * Keys of the image-list request: "array" holds the image URLs and "index" is the position to
	 * open first.
	 */
	private static final String PHOTO_URLS = "array";
	private static final String PHOTO_INDEX = "index";

	private BaseActivity mActivity;
	private WebView mWebView;
	private Handler mHandler;

	public JSInvokerImpl(BaseActivity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		// The no-argument Handler binds to the Looper of the constructing thread. That thread must
		// have one, and work posted here, such as in weixin_openAllComment, runs on that thread.
		// The handler is also given to every LoadingDialog this class creates.
		mHandler = new Handler();
	}

	@Override
	@JavascriptInterface
	public String getVersionCode() {
		// Concatenating with an empty string turns the numeric version code into the string the
		// script receives.
		return "" + AppUtils.getVersionCode(mActivity);
	}

	@Override
	@JavascriptInterface
	public String getSystemInfo() {
		// Returns the human-readable Android release string, not the numeric SDK level.
		return android.os.Build.VERSION.RELEASE;
	}

	@Override
	@JavascriptInterface
	public String getMid() {
		return DeviceInfo.getMid();
	}

	@Override
	@JavascriptInterface
	public String getEntryptMid() {
		// Any failure in Encryptor leaves this as "" instead of throwing into script, so callers
		// must treat an empty string as failure.
		String encryptStr = "";
		try {
			encryptStr = Encryptor.getInstance().encrypt(
					DeviceInfo.getMid());
		} catch (Exception e) {

		}
		return encryptStr;
	}

	@Override
	@JavascriptInterface
	public void showToast(final String toast) {
		ToastUtils.show(mActivity, toast);
	}

	@Override
	@JavascriptInterface
	public String getEncryptStr(String data) {
		String encryptStr = "";
		try {
			encryptStr = Encryptor.getInstance().encrypt(data);
		} catch (Exception e) {

		}
		// Same contract as getEntryptMid: the encrypted text, or "" when encryption throws.
		return encryptStr;
	}

	@Override
	@JavascriptInterface
	public void finishPage() {
		// Finishing must run on the UI thread because bridge calls arrive on a background thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_openImageList(String jsonString) {
		Logger.debug(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optInt yields 0 when "index" is missing or not a number, so the viewer then opens at
			// the first image.
			final int index = jsonObject.optInt(PHOTO_INDEX);

			final ArrayList<String> imageUrls = new ArrayList<String>();
			JSONArray array = jsonObject.optJSONArray(PHOTO_URLS);
			if (array != null) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					// Empty entries are skipped without changing index. Offline-cache URLs are
					// rewritten to their local form so the viewer loads the stored copy.
					String url = array.optString(i);
					if (!TextUtils.isEmpty(url)) {
						if (OfflineUrlUtils.isOfflineUrl(url)) {
							url = OfflineUrlUtils.toLocalUrl(url);
						}
						imageUrls.add(url);
					}
				}
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If no URL survived (no "array", or all entries empty), a failure toast is
					// shown instead of opening the viewer.
					if (imageUrls.size() > 0) {
						DetailPreViewActivity.gotoActivity(mActivity,
								imageUrls, index);
					} else {
						ToastUtils.show(mActivity,
								R.string.read_zoom_open_jsinvoker_fail);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void openSearchPage(String url) {
		Logger.debug("url = " + url);
		// The override is stored synchronously before the launch is posted, so it is already set
		// when the UI-thread runnable starts SearchActivity.
		SearchUrls.setSearchUrlOverride(url);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchActivity.gotoActivity(mActivity, SearchUrls.SearchType.ARTICLE);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_openWeixinNews(String jsonString) {
		Logger.debug(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Parsing happens on the bridge thread. A null entity is handled on the UI thread with
			// an error toast instead of navigation.
			final NewsEntity news = NewsEntity.PARSER.fromJson(jsonObject);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (news != null) {
						ReadSource source;
						// The read source depends on the host type. Any host other than
						// SearchActivity is reported as ReadDetail.
						if (mActivity instanceof ReadDetailActivity) {
							source = ReadSource.ReadDetail;
						} else if (mActivity instanceof SearchActivity) {
							source = ReadSource.Search;
						} else {
							source = ReadSource.ReadDetail;
						}
						ReadDetailActivity.gotoActivity(mActivity, news, source);
					} else {
						ToastUtils.show(mActivity, R.string.error_link_tip);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void weixin_openGZH(String jsonString) {
		Logger.debug(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optString returns "" for a missing "id", which the isEmpty check below turns into an
			// error toast.
			final String gzhId = jsonObject.optString("id");
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(gzhId)) {
						GzhDetailActivity.gotoActivity(mActivity, gzhId);
					} else {
						ToastUtils.show(mActivity, R.string.error_link_tip);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void weixin_openUrl(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ReadCommonWebActivity.gotoActivity(mActivity, url);
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_isSubscribeGZH(String jsonString,
			final String callbackId) {
		Logger.debug(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String gzhId = jsonObject.optString("id");

			// Local lookup first: a stored account counts as subscribed and is answered at once,
			// with no network request.
			GzhAccount gzhAccount = AccountDao.queryByOpenId(gzhId);
			if (gzhAccount != null) {
				// 查询本地就有数据，则直接回调
				callbackJs(callbackId, createBooleanResultJo(true));
			} else {
				// Otherwise the server is asked. Success reports the account's isSubscribed flag,
				// and any failure reports false, so the script always gets exactly one answer.
				ApiFactory
						.getApi()
						.getGzhInfo(mActivity, gzhId, 2,
								new HttpCallback<GzhAccount>() {
									@Override
									public void onSuccess(GzhAccount result) {
										callbackJs(callbackId, createBooleanResultJo(result.isSubscribed()));
									}

									@Override
									public void onFailure(FailedInfo failedInfo) {
										callbackJs(callbackId, createBooleanResultJo(false));
									}
								});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void weixin_subscribeGZH(final String jsonString,
			final String callbackId) {
		Logger.debug(jsonString);
		// The whole body runs on the UI thread because it creates and shows a LoadingDialog.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String gzhId = jsonObject.optString("id");
					String gzhName = jsonObject.optString("name");

					// The loading dialog stays up until one of the two HTTP callbacks dismisses
					// it; each callback also reports "1" or "0" to script.
					final LoadingDialog loading = new LoadingDialog(mActivity,
							mHandler);
					loading.show();
					String from;
					// The "from" tag sent with the subscription is "wx_detail" inside
					// ReadDetailActivity and "search" for every other host.
					if (mActivity instanceof ReadDetailActivity) {
						from = "wx_detail";
					} else {
						from = "search";
					}
					SubscribeManager.getInstance().subscribe(mActivity, gzhId, gzhName,
							from, new HttpCallback<GzhAccount>() {
								@Override
								public void onSuccess(GzhAccount result) {
									loading.dismiss();
									callbackJs(callbackId, createBooleanResultJo(true));
									if (AppPrefs.getInstance().isFirstSubAccount()) { // 首次订阅
																						// 只提示一次
										AppPrefs.getInstance().setFirstSubAccount(false);
										CustomAlertDialog alertDialog = new CustomAlertDialog(mActivity);
										alertDialog.setTitle(R.string.gzh_sub_first_success_title);
										alertDialog.setMessage(R.string.gzh_sub_first_success_tip);
										alertDialog.setCallback(new CustomAlertDialog.Callback());
										alertDialog.show();
										alertDialog.removeCancelBtn();
									}
								}

								@Override
								public void onFailure(FailedInfo failedInfo) {
									Logger.debug(failedInfo.toString());
									loading.dismiss();
									ToastUtils.show(mActivity,
											R.string.gzh_sub_failed_tip);
									callbackJs(callbackId, createBooleanResultJo(false));
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_unSubscribeGZH(final String jsonString,
			final String callbackId) {
		Logger.debug(jsonString);
		// Mirrors weixin_subscribeGZH, with the same dialog handling and "from" rule, but shows no
		// first-time notice on success.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String gzhId = jsonObject.optString("id");
					String gzhName = jsonObject.optString("name");

					final LoadingDialog loading = new LoadingDialog(mActivity,
							mHandler);
					loading.show();
					String from;
					if (mActivity instanceof ReadDetailActivity) {
						from = "wx_detail";
					} else {
						from = "search";
					}
					SubscribeManager.getInstance().unsubscribe(mActivity, gzhId, gzhName,
							from, new HttpCallback<Void>() {
								@Override
								public void onSuccess(Void result) {
									loading.dismiss();
									callbackJs(callbackId, createBooleanResultJo(true));
								}

								@Override
								public void onFailure(FailedInfo failedInfo) {
									Logger.debug(failedInfo.toString());
									loading.dismiss();
									ToastUtils.show(mActivity,
											R.string.gzh_unsub_failed_tip);
									callbackJs(callbackId, createBooleanResultJo(false));
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_loadImg(final String jsonString,
			final String callbackId) {
		Logger.debug("weixin_loadImg start, jsonString = " + jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			final String url = jsonObject.optString("url");
			// Width and height are only logged; the load itself uses the URL alone.
			int width = jsonObject.optInt("width");
			int height = jsonObject.optInt("height");
			Logger.debug("weixin_loadImg start, width = " + width + ", height = " + height + ", url = " + url);
			// Each outcome path sends the script one result built by createLoadImgResultJo: status
			// 1 with Base64 image data, or status 0 without it.
			ImageLoadManager
					.getInstance()
					.load(url,
							new ImageLoader.Callback() {
								@Override
								public boolean onBitmap(ImageView imageView,
														final Bitmap bitmap,
														ImageLoader.Callback.Source source) {
									// Reading the cache file and Base64 encoding run on
									// BackgroundExecutor rather than on the thread that delivered
									// the bitmap.
									BackgroundExecutor.execute(new Runnable() {
										@Override
										public void run() {
											// 优先读取缓存文件的原始数据，失败再编码 Bitmap
											String key = CacheKeyGenerator.generateKey(url);
											// The original bytes of the cached file are preferred,
											// so the page gets the image as downloaded rather than
											// a re-encoding of the decoded bitmap.
											File file = new File(CacheDirs.getImageCacheDir() + key + ".0");
											boolean loaded;
											if (file.exists()) {
												try {
													String encodeData = Base64
															.encodeToString(
																	FileByteReader.readAll(file),
																	Base64.DEFAULT);
													JSONObject obj = createLoadImgResultJo(
															1, url, encodeData);
													callbackJs(callbackId, obj);
													loaded = true;
												} catch (IOException e) {
													e.printStackTrace();
													loaded = false;
												}
											} else {
												loaded = false;
											}
											// Fallback when the cache file is absent or
											// unreadable: the decoded bitmap is encoded instead,
											// so the script still gets status 1.
											if (!loaded) {
												Logger.flush();
												String encodeData = BitmapUtils
														.toBase64(bitmap);
												JSONObject obj = createLoadImgResultJo(
														1, url, encodeData);
												callbackJs(callbackId, obj);
											}
										}
									});
									return true;
								}

								@Override
								public boolean onFileDescriptor(
										FileDescriptor fileDescriptor) {
									Logger.flush();
									// Reads the whole descriptor and sends it Base64-encoded. On
									// IOException nothing is sent. The stream is closed in finally
									// whatever happens.
									FileInputStream stream = new FileInputStream(
											fileDescriptor);
									try {
										byte[] data = StreamUtils
												.readStream(stream);
										String encodeData = Base64
												.encodeToString(data,
														Base64.DEFAULT);
										JSONObject obj = createLoadImgResultJo(
												1, url, encodeData);
										callbackJs(callbackId, obj);
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											stream.close();
										} catch (Throwable th) {

										}
									}
									return true;
								}

								@Override
								public void onError(
										ImageLoader.Callback.ErrorType errorType) {
									// Failure carries status 0 and the URL only. Because res is
									// null, createLoadImgResultJo omits the "result" field.
									JSONObject obj = createLoadImgResultJo(0,
											url, null);
									callbackJs(callbackId, obj);
									Logger.debug("load img error, errorType = "
											+ errorType);
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void checkPlatformValid(String platformType, final String callbackId) {
		try {
			// getPlatform is only reached for supported types, so an unsupported type reports
			// isSupport 0 and isValid 0, both as integers.
			boolean isSupport = ShareSDK.supportPlatform(platformType);
			boolean isValid = false;
			if (isSupport) {
				Platform platform = ShareSDK.getPlatform(platformType);
				isValid = platform.isClientValid();
			}
			JSONObject jo = new JSONObject();
			jo.put("isSupport", isSupport ? 1 : 0);
			jo.put("isValid", isValid ? 1 : 0);
			callbackJs(callbackId, jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void openShareDialog(final String jsonString, final String callbackId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject(jsonString);
					// optInt returns 0 when "showCopyLink" is missing, which hides the copy-link
					// option; any positive value enables it.
					int showCopyLink = jo.optInt("showCopyLink");
					ShareParams shareParams = parseShareParamsFromJson(jo);
					new ShareDialog.Builder<ShareParams>(mActivity, shareParams)
					.setOnBeforeCopyLinkClickListener(showCopyLink > 0, null)
					.setOnPlatformShareActionListener(new ShareCallback(callbackId))
					.build().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void shareToPlatform(final String jsonString, final String callbackId) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject(jsonString);
					String shareType = jo.optString("platformType");
					// getPlatform may throw PlatformRegistryException for an unknown type. That
					// case, bad JSON and any other exception all report SHARE_RESULT_FAILED, so
					// the script always gets an answer.
					Platform platform = ShareSDK.getPlatform(shareType);
					ShareParams shareParams = parseShareParamsFromJson(jo);
					SharePlatformController.share(mActivity, new LoadingDialog(mActivity, mHandler), platform, shareParams, new ShareCallback(callbackId));
				} catch (PlatformRegistryException platformRegistryException) {
					platformRegistryException.printStackTrace();
					callbackJs(callbackId, createIntResultJo(SHARE_RESULT_FAILED));
				} catch (JSONException e) {
					e.printStackTrace();
					callbackJs(callbackId, createIntResultJo(SHARE_RESULT_FAILED));
				} catch (Exception e) {
					e.printStackTrace();
					callbackJs(callbackId, createIntResultJo(SHARE_RESULT_FAILED));
				}
			}
		});
	}

	@Override
	@JavascriptInterface
	public void weixin_onGetReportUri(String newsUrl, String reportUri) {
		Logger.debug("weixin_onGetReportUri, newsUrl = " + newsUrl + ", reportUrl = " + reportUri);
		// Stores reportUri keyed by newsUrl in SearchUrls for later lookup.
		SearchUrls.cacheUrl(newsUrl, reportUri);
	}

	@Override
	@JavascriptInterface
	public void weixin_openAllComment(String jsonString) {
		// Only ReadDetailActivity has the comment fragment; with any other host the call does
		// nothing.
		if (mActivity instanceof ReadDetailActivity) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					((ReadDetailActivity) mActivity).switchToCommentAllFragment();
				}
			});
		}
	}

	@Override
	@JavascriptInterface
	public void weixin_openSubmitComment(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String sid = jsonObject.optString(COMMENT_SID);
			// Only hosts implementing CommentWindowListener can open the write window. Other hosts
			// just log a warning and the page gets no feedback.
			if (mActivity instanceof CommentWindowListener) {
				((CommentWindowListener)mActivity).showWriteCommentWindow(sid);
			} else {
				Logger.warn("not support write comment : " + mActivity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	public void weixin_replyComment(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optLong gives 0 for a missing topicId or replyId, and optString gives "" for a
			// missing nickname.
			long topicId = jsonObject.optLong(COMMENT_TOPICID);
			long replyId = jsonObject.optLong(COMMENT_REPLYID);
			String nickname = jsonObject.optString(COMMENT_NICKNAME);
			if (mActivity instanceof CommentWindowListener) {
				((CommentWindowListener)mActivity).showReplyCommentWindow(topicId, replyId, nickname);
			} else {
				Logger.warn("not support write comment : " + mActivity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	@JavascriptInterface
	@Deprecated
	public void weixin_onGetSid(String jsonString, String callbackId) {
	}

	/**
	 * Sends a result to the named script function. It is skipped once the activity is finishing or
	 * destroyed, so no URL is loaded into a WebView being torn down. Loading runs on the UI thread
	 * because WebView methods must be called there. For example, callbackId "cb" with
	 * {"result":"1"} loads javascript:cb({"result":"1"}).
	 */
	private void callbackJs(final String callbackId, final JSONObject result) {
		if (!mActivity.isFinishOrDestroy()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:" + callbackId + "("
							+ result.toString() + ")");
				}
			});
		}
	}

	/**
	 * Encodes the boolean as the string "1" or "0", unlike createIntResultJo, which puts a JSON
	 * number.
	 */
	private JSONObject createBooleanResultJo(boolean result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", result ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Status 1 means image data follows and 0 means failure. The "result" key is added only when
	 * res is non-empty, so a null or empty payload leaves it out.
	 */
	private JSONObject createLoadImgResultJo(int status, String url, String res) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("status", status);
			obj.put("url", url);
			if (!TextUtils.isEmpty(res)) {
				obj.put("result", res);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Builds the share result payload as a numeric "result" field holding one of the
	 * SHARE_RESULT_* codes.
	 */
	private JSONObject createIntResultJo(int result) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Missing string fields become "" through optString, and a missing "needTinyUrl" becomes
	 * false, so the returned ShareParams never holds nulls from absent keys.
	 */
	private ShareParams parseShareParamsFromJson(JSONObject jo) {
		String url = jo.optString("url");
		String title = jo.optString("title");
		String text = jo.optString("text");
		String imgUrl = jo.optString("imgUrl");
		boolean needTinyUrl = jo.optBoolean("needTinyUrl");
		ShareParams shareParams = new ShareParams();
		shareParams.setUrl(url);
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setImageUrl(imgUrl);
		shareParams.setNeedTinyUrl(needTinyUrl);
		return shareParams;
	}

	/**
	 * Adapts share outcomes to the script callback. Each handler first runs the default listener
	 * behaviour and then sends exactly one SHARE_RESULT_* code to callbackId.
	 */
	private class ShareCallback extends DefaultSharePlatformActionListener {

		private String callbackId;

		public ShareCallback(String callbackId) {
			this.callbackId = callbackId;
		}

		@Override
		public void onCancel(Platform platform, int action) {
			super.onCancel(platform, action);
			callbackJs(callbackId, createIntResultJo(SHARE_RESULT_CANCEL));
		}

		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> res) {
			super.onComplete(platform, action, res);
			// Completion is reported as success no matter what the result map holds.
			callbackJs(callbackId, createIntResultJo(SHARE_RESULT_SUCCESS));
		}

		@Override
		public void onError(Platform platform, int action, int errorCode,
				String errorMsg) {
			super.onError(platform, action, errorCode, errorMsg);
			// Errors and exceptions both map to the same failed code; the error code and message
			// are not passed on to script.
			callbackJs(callbackId, createIntResultJo(SHARE_RESULT_FAILED));
		}

		@Override
		public void onException(Platform platform, int action, Throwable throwable) {
			super.onException(platform, action, throwable);
			callbackJs(callbackId, createIntResultJo(SHARE_RESULT_FAILED));
		}
	}
}
