/*
 * Wraps the social feed, creator, subscription, moderation and media endpoints behind one lazily
 * created shared manager. Most request methods follow one pattern: put the arguments into a
 * HashMap, resolve the path with DomainConfig, usually report the request to PointReporter, then
 * send it through HttpRequests with an anonymous JsonResponseCallback. That callback's parseData
 * turns the body into a model, a list, a count, a raw string or a fixed TRUE, and onSuccess or
 * onError forwards the result to the caller's RequestCallback. Role flags and the assistant id
 * live in the default prefs under keys that end with the current user id, so the set and save
 * methods must build exactly the keys that the is and get methods read. The two upload methods run
 * two steps: the second upload through FileUploader starts only after the server's first response
 * arrives.
 */
package com.dravadex.pro.manager.social;

import android.content.Context;

import com.dravadex.pro.bean.social.ClosedOrderData;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.social.LivePositionsModel;
import com.dravadex.pro.bean.social.ModeratorModel;
import com.dravadex.pro.bean.social.PositionData;
import com.dravadex.pro.bean.social.SubscriptionSuccessModel;
import com.dravadex.pro.bean.social.UserData;
import com.dravadex.pro.bean.social.UserRole;
import com.dravadex.pro.bean.social.creator.BlockListModel;
import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.bean.social.creator.CreatorModel;
import com.dravadex.pro.bean.social.creator.MuteListModel;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.bean.social.creator.SocialSettleInfoModel;
import com.dravadex.pro.bean.social.creator.SocialSettleRecordModel;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alert.UserManagerProvider;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import android.util.Base64;
import compose.CommentPostRequest;
import compose.SlotSelection;
import app.config.DomainConfig;
import app.net.HttpRequests;
import logging.AppLog;
import media.MediaItem;
import app.prefs.PrefsRegistry;
import app.util.EmojiUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交模块摘要：
 * 覆盖主页内容流、社交个人资料、订阅关系、评论与点赞、创作者/助手角色、
 * 关注/拉黑/静音、社交实时仓位与交易记录等功能。
 * 主要复用 HttpRequests、DomainConfig 和各业务模型完成数据展示与交互。
 */
public class SocialManager {
    /**
     * The single shared manager. It stays null until the first getInstance call creates it. The
     * class holds no other fields, so every method works only from its arguments, the prefs it
     * reads, and the global helpers it calls.
     */
    public static SocialManager instance;

    /**
     * Synchronized, so two threads that call this at the same time cannot both see null and create
     * two managers. Every later call returns the object built by the first call.
     */
    public static synchronized SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    /**
     * Sends a GET for one page of moderators of channelId, with nickName, pageNumber and the page
     * size as query parameters. The body is mapped onto ModeratorModel and passed on unchanged.
     * Unlike most GETs in this class, this one is not reported to PointReporter first.
     */
    public void loadModerators(String channelId, int pageNumber, String nickName, final RequestCallback<ModeratorModel> requestCallback) {
        // The raw map is cast to Map<String, String> when it is sent, so every value put into it
        // must already be a String.
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        params.put("pageNumber", "" + pageNumber);
        // The page size is fixed at 20, and pageNumber goes out as text.
        params.put("pageSize", "20");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-social-manager/moderator"), (Map<String, String>) params, new JsonResponseCallback<ModeratorModel>() {
            @Override
            public ModeratorModel parseData(String result) {
                return JsonUtils.fromJson(result, ModeratorModel.class);
            }

            @Override
            public void onSuccess(ModeratorModel moderatorModel, int status) {
                requestCallback.onSuccess(moderatorModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends a GET for the subscription state of one channel. The path has no leading slash, like
     * the other subscription endpoints, and it goes to resolveApiUrl as it stands. The tracker
     * gets the unresolved path, not the full URL.
     */
    public void loadSubscription(String channelId, final RequestCallback<ResumeSubscriptionModel> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        PointReporter.getInstance().trackRequestWithParams("service-social-manager/subscription", (Map<String, String>) params, "get");
        // Same path as subscribe. This call reads with a GET, while subscribe creates with a POST.
        HttpRequests.get(DomainConfig.resolveApiUrl("service-social-manager/subscription"), (Map<String, String>) params, new JsonResponseCallback<ResumeSubscriptionModel>() {
            @Override
            public ResumeSubscriptionModel parseData(String result) {
                return JsonUtils.fromJson(result, ResumeSubscriptionModel.class);
            }

            @Override
            public void onSuccess(ResumeSubscriptionModel resumeSubscriptionModel, int status) {
                requestCallback.onSuccess(resumeSubscriptionModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Reads the flag written by setAssistant. The key is "KEY_IS_ASSISTANT" followed directly by
     * the current user id, so user id 42 gives "KEY_IS_ASSISTANT42". When the key has never been
     * written, the result is false, so each new account starts as a non-assistant.
     */
    public boolean isAssistant() {
        return PrefsRegistry.getDefaultPrefs().getBoolean("KEY_IS_ASSISTANT" + UserManagerProvider.getInstance().getUserStateInfo().userId, Boolean.FALSE);
    }
    
    /**
     * Reads the flag written by setCreator. Here an underscore comes before the id, so user id 42
     * gives "KEY_IS_CREATOR_42". Any change to this key must be made in setCreator too, otherwise
     * the flag reads back as false.
     */
    public boolean isCreator() {
        return PrefsRegistry.getDefaultPrefs().getBoolean("KEY_IS_CREATOR_" + UserManagerProvider.getInstance().getUserStateInfo().userId, Boolean.FALSE);
    }

    /**
     * Per-user flag shared with setSysadmin. The key has no separator, so user id 42 gives
     * "KEY_IS_SYSADMIN42". The default is false.
     */
    public boolean isSysadmin() {
        return PrefsRegistry.getDefaultPrefs().getBoolean("KEY_IS_SYSADMIN" + UserManagerProvider.getInstance().getUserStateInfo().userId, Boolean.FALSE);
    }

    /**
     * The caller's map is posted as JSON unchanged and also given to the tracker. It must contain
     * a "code" entry, because parseData uses that value to pick which reaction count to return.
     * likeComment builds such a map for comments.
     */
    public final void like(final Map<String, Object> map, final RequestCallback<Integer> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/likes");
        PointReporter.getInstance().trackPostRequest(url, map);
        HttpRequests.postJson(url, map, new JsonResponseCallback<Integer>() {
            @Override
            public Integer parseData(String result) {
                try {
                    // optJSONArray returns null when "likes" is missing or is not an array. In
                    // that case the loop is skipped and the result is 0, with no exception.
                    JSONArray likes = new JSONObject(result).optJSONArray("likes");
                    if (likes != null && likes.length() > 0) {
                        for (int i = 0; i < likes.length(); i++) {
                            // Each element is turned back into text and parsed again as a
                            // JSONObject. An element that is not an object throws JSONException,
                            // which the catch below turns into a RuntimeException.
                            JSONObject entry = new JSONObject(likes.opt(i).toString());
                            // String.equals against the map value matches only when "code" was put
                            // as a String with the same text. For likes
                            // [{"likeCode":"X","counts":3},{"likeCode":"Y","counts":1}] and code
                            // "Y", the loop returns 1. The first matching entry wins.
                            if (entry.optString("likeCode").equals(map.get("code"))) {
                                // An entry whose "counts" field is missing or not numeric yields
                                // 0.
                                return Integer.valueOf(entry.optInt("counts", 0));
                            }
                        }
                    }
                    // Reached when "likes" is absent or empty, or when no entry matches the code.
                    // The caller cannot tell this 0 apart from a real count of zero.
                    return 0;
                } catch (JSONException e) {
                    // Malformed JSON surfaces from parseData as an unchecked RuntimeException, not
                    // as a DravadexException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(Integer result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Posts a form with channelId, nickName and skipMonth. skipMonth goes in as an Integer object,
     * not as text, so the form builder must accept non-string values. On success the caller gets
     * whatever parseData returned, which is TRUE.
     */
    public void pauseAutoRenew(String channelId, String nickName, int skipMonth, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        params.put("skipMonth", Integer.valueOf(skipMonth));
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/pause-auto-renew");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public Boolean parseData(String result) {
                // The response body is not read, so any body the server sends on success counts
                // the same.
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Pauses content for one channel. Unlike the auto-renew calls, which post forms, this one
     * posts JSON. resumeContent sends the same single-field body to the matching resume path.
     */
    public void pauseContent(String channelId, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/pause-content");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * One endpoint serves both directions. When unpin is true, a DELETE is sent with feedId in the
     * query string. Otherwise a POST is sent with feedId in the JSON body. Either way the body is
     * ignored and success reports TRUE.
     */
    public void pinFeed(boolean unpin, String feedId, final RequestCallback<Boolean> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/feed/pin");
        if (unpin) {
            HashMap params = new HashMap();
            params.put("feedId", feedId);
            PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "delete");
            // buildUrl puts feedId into the query string and the DELETE carries no body. The
            // tracker gets the base URL and the map separately.
            HttpRequests.delete(HttpRequests.buildUrl(url, (Map<String, String>) params), null, new JsonResponseCallback<String>() {
                @Override
                public void onError(DravadexException dravadexException) {
                    requestCallback.onError(dravadexException);
                }

                @Override
                public void onSuccess(String result, int status) {
                    requestCallback.onSuccess(Boolean.TRUE);
                }

                @Override
                public String parseData(String result) {
                    return result;
                }
            });
            return;
        }
        HashMap body = new HashMap();
        body.put("feedId", feedId);
        PointReporter.getInstance().trackPostRequest(url, body);
        HttpRequests.postJson(url, body, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public String parseData(String result) {
                return result;
            }
        });
    }

    /**
     * The caller's map is posted unchanged and also handed to the tracker, so any key the caller
     * adds reaches both. The response is mapped onto SubscriptionSuccessModel.
     */
    public void subscribe(HashMap<String, Object> params, final RequestCallback<SubscriptionSuccessModel> requestCallback) {
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<SubscriptionSuccessModel>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(SubscriptionSuccessModel subscriptionSuccessModel, int status) {
                requestCallback.onSuccess(subscriptionSuccessModel);
            }

            @Override
            public SubscriptionSuccessModel parseData(String result) {
                return JsonUtils.fromJson(result, SubscriptionSuccessModel.class);
            }
        });
    }

    /**
     * Counterpart of pauseContent. It posts the same JSON body with channelId to the
     * resume-content path and reports TRUE without reading the body.
     */
    public void resumeContent(String channelId, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/resume-content");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * feedId is not sent. The comment id comes one position earlier than in likeComment, so the
     * two must not be called with the same argument order.
     */
    public void unlikeComment(String commentId, String code, String feedId, final RequestCallback<Integer> requestCallback) {
        HashMap params = new HashMap();
        params.put("commentId", commentId);
        params.put("code", code);
        // Only commentId and code reach unlike. The count that comes back is the one whose
        // likeCode equals code.
        unlike(params, requestCallback);
    }

    /**
     * Two-step image upload. This POST requests an upload slot for a SocialFeed image and gets
     * back an imageId and an uploadURL. The file at local path filePath is then sent to that URL. The
     * caller receives the imageId, not the upload result, and only after the file upload has
     * succeeded.
     */
    public void uploadImage(final String filePath, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-content/media/upload-image");
        HashMap params = new HashMap();
        // The slot request carries only this fixed businessType. The file at filePath is not part
        // of this POST.
        params.put("businessType", "SocialFeed");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    JSONObject json = new JSONObject(response);
                    // imageId is final so the inner callback can capture it and return it after
                    // the upload. optString gives an empty string when a key is missing, so both
                    // values are never null.
                    final String imageId = json.optString("imageId");
                    String uploadUrl = json.optString("uploadURL");
                    // The second step starts only inside this onSuccess, so the file is never sent
                    // before a slot has been granted.
                    FileUploader.getInstance().uploadImage(uploadUrl, filePath, new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException dravadexException) {
                            // The upload's own error is replaced by DravadexException.create(0), so
                            // the original exception does not reach the caller.
                            requestCallback.onError(DravadexException.create(0));
                        }

                        @Override
                        public void onSuccess(String result) {
                            requestCallback.onSuccess(imageId);
                        }
                    });
                } catch (JSONException e) {
                    // Reached when the slot response is not a JSON object. The caller gets error
                    // code 0 and no upload is attempted.
                    requestCallback.onError(DravadexException.create(0));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * feedId is not sent.
     */
    public void likeComment(String feedId, String commentId, String code, final RequestCallback<Integer> requestCallback) {
        // Posts through like with only commentId and code. The count that comes back is the entry
        // whose likeCode equals code.
        HashMap params = new HashMap();
        params.put("commentId", commentId);
        params.put("code", code);
        like(params, requestCallback);
    }

    /**
     * Posts nickName and channelId as JSON to the moderator/remove path. The raw response text is
     * passed on. addModerator sends the same body to the moderator path.
     */
    public void removeModerator(String nickName, String channelId, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/moderator/remove");
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        params.put("channelId", channelId);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Same body as removeModerator, posted to the base moderator path. The caller receives the
     * unparsed response text.
     */
    public void addModerator(String nickName, String channelId, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/moderator");
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        params.put("channelId", channelId);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Sends a GET for the live positions shown for nickName and returns them as a list in the
     * order of the response's queryLivePositions array.
     */
    public void loadLivePositions(String nickName, final RequestCallback<List<PositionData>> requestCallback) {
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/position/view");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<List<PositionData>>() {
            @Override
            public List<PositionData> parseData(String result) throws JSONException {
                JSONArray livePositions = new JSONObject(result).optJSONArray("queryLivePositions");
                ArrayList positions = new ArrayList();
                for (int i = 0; i < livePositions.length(); i++) {
                    // optString(i) gives each element's JSON text, which JsonUtils then maps onto
                    // one PositionData.
                    positions.add(JsonUtils.fromJson(livePositions.optString(i), PositionData.class));
                }
                return positions;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(List<PositionData> list, int status) {
                requestCallback.onSuccess(list);
            }
        });
    }

    /**
     * The page parameters are put into the URL with buildUrl, and the URL-only get overload is
     * used, so no separate parameter map is sent. This request is not tracked. The page size is
     * fixed at 20.
     */
    public void loadSettleRecords(int pageNumber, final RequestCallback<SocialSettleRecordModel> requestCallback) {
        HashMap params = new HashMap();
        params.put("pageSize", "20");
        params.put("pageNumber", "" + pageNumber);
        HttpRequests.get(HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/service-social-manager/sub-settle/records"), (Map<String, String>) params), new JsonResponseCallback<SocialSettleRecordModel>() {
            @Override
            public SocialSettleRecordModel parseData(String result) {
                return JsonUtils.fromJson(result, SocialSettleRecordModel.class);
            }

            @Override
            public void onSuccess(SocialSettleRecordModel socialSettleRecordModel, int status) {
                requestCallback.onSuccess(socialSettleRecordModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * First creates a resumable upload on the server: the POST carries the size and the metadata
     * in tus headers. The Location and Stream-Media-ID response headers are then passed to
     * FileUploader.uploadResumable, which sends the file. Progress and the result reach
     * uploadListener, not a RequestCallback. This method itself reports only a failure of the
     * first step.
     */
    public void uploadStream(final Context context, final MediaItem mediaItem, final FileUploader.UploadListener uploadListener) {
        final String url = DomainConfig.resolveApiUrl("/service-content/media/tus-upload-stream");
        HashMap params = new HashMap();
        params.put("streamName", mediaItem.name);
        HashMap headers = new HashMap();
        // The size goes out as decimal text, so a size of 1048576 becomes "1048576".
        headers.put("Upload-Length", "" + mediaItem.size);
        // Computed once and used both in the metadata and in uploadResumable, so the two steps
        // name the file the same way.
        final String buildFileName = FileUploader.getInstance().buildFileName(mediaItem.path, true);
        // Dividing by 1000.0f gives a float, so a duration of 2500 becomes 2.5. That value is
        // later written as the text "2.5" before it is encoded.
        float durationSeconds = mediaItem.duration / 1000.0f;
        // tus Upload-Metadata: comma-separated "key base64(value)" pairs
        StringBuilder sb = new StringBuilder();
        // Base64.DEFAULT wraps long output and ends it with a newline. A header value cannot carry
        // line breaks, so every "\n" is removed.
        String encodedFileName = Base64.encodeToString(buildFileName.getBytes(), Base64.DEFAULT).replace("\n", "");
        String encodedMimeType = Base64.encodeToString(mediaItem.mimeType.getBytes(), Base64.DEFAULT).replace("\n", "");
        // The first pair has no leading comma and each later pair starts with one, so the pairs
        // are separated by single commas with no trailing comma.
        sb.append("name " + encodedFileName);
        sb.append(",filename " + encodedFileName);
        sb.append(",filetype " + encodedMimeType);
        sb.append("," + encodedFileName);
        sb.append(",duration " + Base64.encodeToString(("" + durationSeconds).getBytes(), Base64.DEFAULT).replace("\n", ""));
        headers.put("Upload-Metadata", sb.toString());
        // The tracker gets the header map, which holds the size and metadata, rather than the JSON
        // body.
        PointReporter.getInstance().trackRequestWithParams(url, headers, "post");
        // Only streamName goes in the JSON body. The file details travel in the headers.
        HttpRequests.postJsonWithHeaders(url, params, headers, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                uploadListener.onFailure(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                // result is the comma-joined header pair built by parseResponse. uploadResumable
                // also gets the same media item and file name that were used in the metadata.
                FileUploader.getInstance().uploadResumable(context, result, mediaItem, buildFileName, uploadListener);
            }

            @Override
            public String parseResponse(Response response, int status) {
                // Only status 200 counts as a created upload here. Any other status, including
                // other 2xx codes, is raised as DravadexException.create(-3) instead of returning the
                // header pair.
                if (status != 200) {
                    throw DravadexException.create(-3);
                }
                // A missing header yields an empty string, so Location "L" with no Stream-Media-ID
                // gives "L,". The comma is always present.
                return response.header("Location", "") + "," + response.header("Stream-Media-ID", "");
            }
        });
    }

    /**
     * Wraps a single position in a one-element list of LivePositionsModel. JsonUtils.toJsonArray
     * then turns the list into the livePositions array of the JSON body.
     */
    public void updateLivePositions(String positionId, String symbol, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        ArrayList positions = new ArrayList();
        LivePositionsModel livePositionsModel = new LivePositionsModel();
        livePositionsModel.positionID = positionId;
        livePositionsModel.symbol = symbol;
        positions.add(livePositionsModel);
        params.put("livePositions", JsonUtils.toJsonArray(positions));
        String url = DomainConfig.resolveApiUrl("/service-social-manager/position");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                // The caller gets TRUE on success. The body is not read.
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * The query string is built by plain concatenation, page size 20 and then the page number, and
     * nothing is tracked. MuteListModel's constructor parses the raw body itself.
     */
    public void loadMuteList(int pageNumber, final RequestCallback<MuteListModel> requestCallback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-social-manager/mute") + "?pageSize=20&pageNumber=" + pageNumber, new JsonResponseCallback<MuteListModel>() {
            @Override
            public MuteListModel parseData(String result) {
                return new MuteListModel(result);
            }

            @Override
            public void onSuccess(MuteListModel muteListModel, int status) {
                requestCallback.onSuccess(muteListModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Posts orderId and displayPnlType as JSON. The response's closedOrders array comes back as a
     * list of ClosedOrderData in array order, parsed the same way as in loadTradeOrders and
     * deleteTrades.
     */
    public void addTradeOrder(String orderId, String displayPnlType, final RequestCallback<List<ClosedOrderData>> requestCallback) {
        HashMap params = new HashMap();
        params.put("orderId", orderId);
        params.put("displayPnlType", displayPnlType);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/trade");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<List<ClosedOrderData>>() {
            @Override
            public List<ClosedOrderData> parseData(String result) throws JSONException {
                // Same optJSONArray lookup of "closedOrders" as in the other trade calls. Each
                // element's JSON text is mapped separately.
                JSONArray closedOrders = new JSONObject(result).optJSONArray("closedOrders");
                ArrayList orders = new ArrayList();
                for (int i = 0; i < closedOrders.length(); i++) {
                    orders.add(JsonUtils.fromJson(closedOrders.optString(i), ClosedOrderData.class));
                }
                return orders;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(List<ClosedOrderData> list, int status) {
                requestCallback.onSuccess(list);
            }
        });
    }

    /**
     * Sends a GET for the social profile of nickName and maps the whole body onto UserData.
     */
    public void loadUserProfile(String nickName, final RequestCallback<UserData> requestCallback) {
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/profile/view");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<UserData>() {
            @Override
            public UserData parseData(String result) {
                return JsonUtils.fromJson(result, UserData.class);
            }

            @Override
            public void onSuccess(UserData userData, int status) {
                requestCallback.onSuccess(userData);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * The parameter map is empty, so the GET carries no query. This path is the one
     * saveChannelConfig posts to, and both return a ChannelModel.
     */
    public void loadChannelConfig(final RequestCallback<ChannelModel> requestCallback) {
        HashMap params = new HashMap();
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-social-manager/creator/cfg"), (Map<String, String>) params, new JsonResponseCallback<ChannelModel>() {
            @Override
            public ChannelModel parseData(String result) {
                return JsonUtils.fromJson(result, ChannelModel.class);
            }

            @Override
            public void onSuccess(ChannelModel channelModel, int status) {
                requestCallback.onSuccess(channelModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * The block list sits under the social-feed service, while the mute list sits under
     * social-manager. Both use the same concatenated query with a page size of 20.
     */
    public void loadBlockList(int pageNumber, final RequestCallback<BlockListModel> requestCallback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-social-feed/block") + "?pageSize=20&pageNumber=" + pageNumber, new JsonResponseCallback<BlockListModel>() {
            @Override
            public BlockListModel parseData(String result) {
                return new BlockListModel(result);
            }

            @Override
            public void onSuccess(BlockListModel blockListModel, int status) {
                requestCallback.onSuccess(blockListModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends the full reaction state of one feed in a single request. Every reaction in list
     * carries its own status, and every other known reaction is sent as unliked.
     */
    public void toggleLikes(String feedId, List<FeedAllData.Like> list, final RequestCallback<HashMap<String, FeedAllData.Like>> requestCallback) {
        HashMap params = new HashMap();
        params.put("feedId", feedId);
        // commentId is always sent, as an empty string.
        params.put("commentId", "");
        ArrayList likeEntries = new ArrayList();
        // Used only as a set of the codes already added. The stored values are empty strings.
        HashMap sentCodes = new HashMap();
        for (FeedAllData.Like like : list) {
            HashMap likeEntry = new HashMap();
            likeEntry.put("code", like.getLikeCode());
            // isSelfLiked true gives "Like", false gives "Unlike", so a reaction in list can also
            // be sent as unliked.
            likeEntry.put("likeStatus", like.isSelfLiked() ? "Like" : "Unlike");
            sentCodes.put(like.getLikeCode(), "");
            likeEntries.add(likeEntry);
        }
        // Reactions not in the given list are sent as unliked
        for (String reactionName : EmojiUtils.getInstance().getReactionNames()) {
            // Suppose the reaction names are A, B and C, and list holds A liked and B not liked.
            // Then the entries are A Like and B Unlike from the first loop, and C Unlike from this
            // one. A code repeated in list is sent once per occurrence.
            if (!sentCodes.containsKey(reactionName)) {
                HashMap unlikeEntry = new HashMap();
                unlikeEntry.put("code", reactionName);
                unlikeEntry.put("likeStatus", "Unlike");
                likeEntries.add(unlikeEntry);
            }
        }
        params.put("likes", likeEntries);
        String url = DomainConfig.resolveApiUrl("/service-social-feed/likes/toggle-status");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<HashMap<String, FeedAllData.Like>>() {
            @Override
            public HashMap<String, FeedAllData.Like> parseData(String result) {
                // The body is not read. On success the caller gets a new, empty map.
                return new HashMap<>();
            }

            @Override
            public void onSuccess(HashMap<String, FeedAllData.Like> result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends positionId under the key "positionID", with an uppercase ID. The caller gets TRUE on
     * success and the body is not read.
     */
    public void topPosition(String positionId, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("positionID", positionId);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/position/top");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Posts a warning for nickName in channelId. The caller gets TRUE on success whatever the body
     * says.
     */
    public void warnUser(String channelId, String commentId, String warnMessage, String nickName, final RequestCallback<Boolean> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/warn");
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        // A blank commentId leaves the key out entirely rather than sending an empty value.
        if (!StringUtils.isBlank(commentId)) {
            params.put("commentId", commentId);
        }
        params.put("warnMessage", warnMessage);
        params.put("nickName", nickName);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }
        });
    }

    /**
     * When allFeeds is true, the all-feed endpoint is used and nickName is never sent. Otherwise nickName
     * is added only when it is not blank. Page number and size both come from the caller.
     */
    public void loadFeed(String nickName, int pageNumber, int pageSize, boolean allFeeds, final RequestCallback<FeedAllData> requestCallback) {
        HashMap params = new HashMap();
        // Both paging values go out as decimal text, so page 2 with size 10 sends "2" and "10".
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageSize", String.valueOf(pageSize));
        if (!allFeeds && !StringUtils.isBlank(nickName)) {
            params.put("nickName", nickName);
        }
        String path = "/service-social-feed/feed";
        if (allFeeds) {
            path = "/service-social-feed/feed/all";
        }
        String url = DomainConfig.resolveApiUrl(path);
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<FeedAllData>() {
            @Override
            public FeedAllData parseData(String result) {
                return JsonUtils.fromJson(result, FeedAllData.class);
            }

            @Override
            public void onSuccess(FeedAllData feedAllData, int status) {
                requestCallback.onSuccess(feedAllData);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * isReply marks a reply, and only then are parentCommentId, grandCommentId and parentUserName put in
     * the body. The text is nested as content.text. feedId and commentId are always put in the
     * map, whatever their value.
     */
    public void postComment(boolean isReply, String parentCommentId, String grandCommentId, String parentUserName, String text, String feedId, String commentId, final RequestCallback<String> requestCallback) {
        HashMap content = new HashMap();
        content.put("text", text);
        HashMap body = new HashMap();
        // The text is nested under content, so the body shape is {"content":{"text":...},...}.
        body.put("content", content);
        body.put("feedId", feedId);
        body.put("commentId", commentId);
        if (isReply) {
            body.put("parentCommentId", parentCommentId);
            body.put("grandCommentId", grandCommentId);
            body.put("parentUserName", parentUserName);
        }
        String url = DomainConfig.resolveApiUrl("/service-social-feed/comment");
        PointReporter.getInstance().trackPostRequest(url, body);
        HttpRequests.postJson(url, body, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    public void deleteImage(String imageId, final RequestCallback<String> requestCallback) {
        // imageId is appended directly after the query key, with no buildUrl call.
        String baseUrl = DomainConfig.resolveApiUrl("/service-content/media/image") + "?imageId=";
        String url = baseUrl + imageId;
        PointReporter.getInstance().trackRequest(url);
        HttpRequests.delete(url, null, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onSuccess(String result, int status) {
            }

            @Override
            public void onError(DravadexException dravadexException) {
            }
        });
    }

    /**
     * roleType is fixed to "Creator". The caller gives only name and extra, and receives the raw
     * response text.
     */
    public void applyCreator(String name, String extra, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/creator/apply");
        HashMap params = new HashMap();
        params.put("name", name);
        params.put("extra", extra);
        params.put("roleType", "Creator");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * The list is converted to a String array before it is put in the body, and the array is what
     * postJson serializes. The caller gets TRUE on success.
     */
    public void addFavourites(ArrayList<String> symbols, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("symbols", symbols.toArray(new String[0]));
        String url = DomainConfig.resolveApiUrl("/service-social-manager/favourite");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Deletes one feed. feedId goes in the query string through buildUrl and the DELETE carries no
     * body. The raw response text is passed on.
     */
    public void deleteFeed(String feedId, final RequestCallback<String> requestCallback) {
        HashMap params = new HashMap();
        params.put("feedId", feedId);
        String url = DomainConfig.resolveApiUrl("/service-social-feed/feed");
        String requestUrl = HttpRequests.buildUrl(url, (Map<String, String>) params);
        // The tracker gets the full URL with the query already built, unlike pinFeed and
        // deleteComment, which pass the base URL.
        PointReporter.getInstance().trackRequestWithParams(requestUrl, (Map<String, String>) params, "delete");
        HttpRequests.delete(requestUrl, null, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Sends a GET by nickName and returns the closedOrders array as a list of ClosedOrderData.
     */
    public void loadTradeOrders(String nickName, final RequestCallback<List<ClosedOrderData>> requestCallback) {
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/trade/view");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<List<ClosedOrderData>>() {
            @Override
            public List<ClosedOrderData> parseData(String result) throws JSONException {
                // Same closedOrders mapping as addTradeOrder, here fetched with a GET by
                // nickName.
                JSONArray closedOrders = new JSONObject(result).optJSONArray("closedOrders");
                ArrayList orders = new ArrayList();
                for (int i = 0; i < closedOrders.length(); i++) {
                    orders.add(JsonUtils.fromJson(closedOrders.optString(i), ClosedOrderData.class));
                }
                return orders;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(List<ClosedOrderData> list, int status) {
                requestCallback.onSuccess(list);
            }
        });
    }

    /**
     * The key is "KEY_IS_ASSISTANT_ID" followed by the current user id, the same key
     * getAssistantId reads. The value is stored per user.
     */
    public void saveAssistantId(String assistantId) {
        String key = "KEY_IS_ASSISTANT_ID" + UserManagerProvider.getInstance().getUserStateInfo().userId;
        PrefsRegistry.getDefaultPrefs().putString(key, assistantId);
    }

    /**
     * Posts nickName with follow as a Boolean object. The caller receives the follower total
     * parsed from the response.
     */
    public void followUser(String nickName, boolean follow, final RequestCallback<Integer> requestCallback) {
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        params.put("follow", Boolean.valueOf(follow));
        String url = DomainConfig.resolveApiUrl("/service-social-feed/follow");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<Integer>() {
            @Override
            public Integer parseData(String result) throws JSONException {
                // getInt throws when totalFollowers is missing. The value is the follower count
                // after this follow or unfollow.
                return Integer.valueOf(new JSONObject(result).getInt("totalFollowers"));
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Integer result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Shares its path and fields with createChannelInfo. This one posts a form and returns the raw
     * body, while createChannelInfo posts JSON and parses a ChannelModel.Channel.
     */
    public void createChannel(String channelName, String channelUrl, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/channel");
        HashMap params = new HashMap();
        params.put("channelName", channelName);
        params.put("channelUrl", channelUrl);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Writes the flag that isAssistant reads, under the key "KEY_IS_ASSISTANT" plus the current
     * user id.
     */
    public void setAssistant(boolean isAssistant) {
        PrefsRegistry.getDefaultPrefs().putBoolean("KEY_IS_ASSISTANT" + UserManagerProvider.getInstance().getUserStateInfo().userId, isAssistant);
    }

    /**
     * The key must keep the trailing underscore before the id, to match isCreator.
     */
    public void setCreator(boolean isCreator) {
        PrefsRegistry.getDefaultPrefs().putBoolean("KEY_IS_CREATOR_" + UserManagerProvider.getInstance().getUserStateInfo().userId, isCreator);
    }

    /**
     * positionIds is passed through as one string in the positionIDs query parameter, so a caller
     * holding several ids joins them before the call. The caller gets TRUE on success.
     */
    public void deletePositions(String positionIds, String symbol, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("positionIDs", positionIds);
        String requestUrl = HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/service-social-manager/position"), (Map<String, String>) params);
        PointReporter.getInstance().trackRequestWithParams(requestUrl, (Map<String, String>) params, "delete");
        HttpRequests.delete(requestUrl, null, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * All six values are posted as form fields exactly as given, as strings. The caller gets TRUE
     * on success.
     */
    public void enableAutoRenew(String channelId, String nickName, String currency, String amount, String settleCurrency, String paymentInterval, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        params.put("currency", currency);
        params.put("amount", amount);
        params.put("settleCurrency", settleCurrency);
        params.put("paymentInterval", paymentInterval);
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/auto-renew");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Posts channelName and channelUrl as JSON to the channel path and maps the response onto a
     * single ChannelModel.Channel.
     */
    public void createChannelInfo(String channelName, String channelUrl, final RequestCallback<ChannelModel.Channel> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/channel");
        HashMap params = new HashMap();
        params.put("channelName", channelName);
        params.put("channelUrl", channelUrl);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<ChannelModel.Channel>() {
            @Override
            public ChannelModel.Channel parseData(String result) {
                return JsonUtils.fromJson(result, ChannelModel.Channel.class);
            }

            @Override
            public void onSuccess(ChannelModel.Channel channel, int status) {
                requestCallback.onSuccess(channel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Loads one page of closed perpetual PnL orders. ContractPnlOrderList parses the
     * body itself.
     */
    public void loadClosedPnlOrders(int pageNumber, final RequestCallback<ContractPnlOrderList> requestCallback) {
        HashMap params = new HashMap();
        params.put("pageNumber", String.valueOf(pageNumber));
        // This history uses a page size of 6, not the 20 used by the social lists.
        params.put("pageSize", "6");
        AppLog.debug("getPnlOrderHistory -- " + params);
        // The tracker gets the unresolved path, while the request below uses the URL resolved by
        // DomainConfig.
        PointReporter.getInstance().trackRequestWithParams("/service-perpetual/perp-trading/closed-pnl", (Map<String, String>) params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/closed-pnl"), (Map<String, String>) params, new JsonResponseCallback<ContractPnlOrderList>() {
            @Override
            public ContractPnlOrderList parseData(String result) {
                // ContractPnlOrderList fills itself from the raw body through parseJson, not
                // through JsonUtils.
                ContractPnlOrderList contractPnlOrderList = new ContractPnlOrderList();
                contractPnlOrderList.parseJson(result);
                return contractPnlOrderList;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(ContractPnlOrderList contractPnlOrderList, int status) {
                requestCallback.onSuccess(contractPnlOrderList);
            }
        });
    }

    /**
     * Reads the id stored by saveAssistantId for the current user, or an empty string when none
     * has been saved.
     */
    public String getAssistantId() {
        return PrefsRegistry.getDefaultPrefs().getString("KEY_IS_ASSISTANT_ID" + UserManagerProvider.getInstance().getUserStateInfo().userId, "");
    }

    /**
     * A bare GET with no parameters and no tracking. The body is mapped onto
     * SocialSettleInfoModel.
     */
    public void loadSubSettleInfo(final RequestCallback<SocialSettleInfoModel> requestCallback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-social-manager/sub-settle"), new JsonResponseCallback<SocialSettleInfoModel>() {
            @Override
            public SocialSettleInfoModel parseData(String result) {
                return JsonUtils.fromJson(result, SocialSettleInfoModel.class);
            }

            @Override
            public void onSuccess(SocialSettleInfoModel socialSettleInfoModel, int status) {
                requestCallback.onSuccess(socialSettleInfoModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends a GET for the creator data of the current session with an empty query. The path has no
     * leading slash.
     */
    public void loadCreator(final RequestCallback<CreatorModel> requestCallback) {
        HashMap params = new HashMap();
        String url = DomainConfig.resolveApiUrl("service-social-manager/creator");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<CreatorModel>() {
            @Override
            public CreatorModel parseData(String result) {
                return JsonUtils.fromJson(result, CreatorModel.class);
            }

            @Override
            public void onSuccess(CreatorModel creatorModel, int status) {
                requestCallback.onSuccess(creatorModel);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends a GET with an empty query and hands back the raw response text.
     */
    public void checkApply(final RequestCallback<String> requestCallback) {
        HashMap params = new HashMap();
        String url = DomainConfig.resolveApiUrl("/service-social-manager/creator/check-apply");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * The only method here that accepts a null requestCallback: both callbacks check it before
     * forwarding. streamId is appended directly after the query key.
     */
    public void getMediaStream(String streamId, final RequestCallback<String> requestCallback) {
        String baseUrl = DomainConfig.resolveApiUrl("/service-content/media/stream") + "?streamId=";
        String url = baseUrl + streamId;
        PointReporter.getInstance().trackRequest(url);
        HttpRequests.get(url, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                RequestCallback<String> callback = requestCallback;
                if (callback != null) {
                    callback.onError(dravadexException);
                }
            }

            @Override
            public void onSuccess(String result, int status) {
                RequestCallback<String> callback = requestCallback;
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Sends a GET for the favourite symbols of nickName and returns them in array order.
     */
    public void loadFavourites(String nickName, final RequestCallback<ArrayList<String>> requestCallback) {
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/favourite/view");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<ArrayList<String>>() {
            @Override
            public ArrayList<String> parseData(String result) throws JSONException {
                // getJSONArray throws JSONException when "symbols" is missing or not an array,
                // unlike the optJSONArray lookups used by the list calls above.
                JSONArray symbolArray = new JSONObject(result).getJSONArray("symbols");
                ArrayList<String> symbols = new ArrayList<>();
                for (int i = 0; i < symbolArray.length(); i++) {
                    symbols.add(symbolArray.getString(i));
                }
                return symbols;
            }

            @Override
            public void onSuccess(ArrayList<String> symbols, int status) {
                requestCallback.onSuccess(symbols);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Writes the flag that isSysadmin reads, keyed by the current user id.
     */
    public void setSysadmin(boolean isSysadmin) {
        PrefsRegistry.getDefaultPrefs().putBoolean("KEY_IS_SYSADMIN" + UserManagerProvider.getInstance().getUserStateInfo().userId, isSysadmin);
    }

    /**
     * Posts a form to the channel authority path and returns the raw response text. Which fields
     * are sent depends on subscribeType.
     */
    public void setChannelAuthority(String subscribeType, String channelId, String amount, String paymentInterval, String paidOutDate, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/channel/authority");
        HashMap params = new HashMap();
        params.put("subscribeType", subscribeType);
        params.put("channelId", channelId);
        // Price fields are sent only for RalviRa, with currency always USD. Other subscribe
        // types send only subscribeType and channelId. subscribeType must not be null, because equals is
        // called on it.
        if (subscribeType.equals("RalviRa")) {
            params.put("amount", amount);
            params.put("paymentInterval", paymentInterval);
            params.put("currency", "USD");
            // paidOutDate is sent as an Integer. For RalviRa, paidOutDate must be a decimal integer
            // string, otherwise parseInt throws NumberFormatException before any request is made.
            // For example, "15" becomes 15.
            params.put("paidOutDate", Integer.valueOf(Integer.parseInt(paidOutDate)));
        }
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Posts channelId and nickName as a form to the close-auto-renew path. On success the caller
     * gets the TRUE returned by parseData.
     */
    public void closeAutoRenew(String channelId, String nickName, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/close-auto-renew");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Posts a form to the block path and returns the raw body. Its parameters come in the order
     * nickName then channelId, the reverse of blockChannelUser.
     */
    public void blockNickUser(String nickName, String channelId, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/block");
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        params.put("channelId", channelId);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Same path and fields as blockNickUser, but posted as JSON. The caller gets TRUE on success.
     * Its parameters come in the order channelId then nickName.
     */
    public void blockChannelUser(String channelId, String nickName, final RequestCallback<Boolean> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/block");
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }
        });
    }

    /**
     * Removes a mute entry. nickName and channelId go in the query string of a DELETE on the same
     * mute path that muteUser posts to.
     */
    public void deleteMuteEntry(String nickName, String channelId, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/mute");
        HashMap params = new HashMap();
        params.put("nickName", nickName);
        params.put("channelId", channelId);
        String requestUrl = HttpRequests.buildUrl(url, (Map<String, String>) params);
        PointReporter.getInstance().trackRequestWithParams(requestUrl, (Map<String, String>) params, "delete");
        HttpRequests.delete(requestUrl, null, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Posts channelId and nickName as a form to the resume-auto-renew path. The caller gets TRUE
     * on success.
     */
    public void resumeAutoRenew(String channelId, String nickName, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        String url = DomainConfig.resolveApiUrl("service-social-manager/subscription/resume-auto-renew");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    public void setPrivacyAuthority(String field, String value, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/privacy/authority");
        HashMap params = new HashMap();
        // Sends a single form field named field with the given value. Only one setting
        // changes per call.
        params.put(field, value);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Posts the mute as JSON. muteDuration is passed through as the caller's string, and commentId
     * is added only when it is not blank.
     */
    public void muteUser(String channelId, String commentId, String muteMessage, String nickName, String muteDuration, final RequestCallback<String> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/mute");
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        params.put("nickName", nickName);
        params.put("muteMessage", muteMessage);
        params.put("muteDuration", muteDuration);
        if (!StringUtils.isBlank(commentId)) {
            params.put("commentId", commentId);
        }
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * The caller's map is posted as JSON and the URL is resolved twice, once for the tracker and
     * once for the request. The caller receives the inquiryAmount field as text.
     */
    public void inquirySubscription(HashMap<String, Object> params, final RequestCallback<String> requestCallback) {
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("service-social-manager/subscription/inquiry"), params);
        HttpRequests.postJson(DomainConfig.resolveApiUrl("service-social-manager/subscription/inquiry"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                try {
                    // optString gives an empty string when inquiryAmount is missing, so a body
                    // without it still counts as success.
                    return new JSONObject(result).optString("inquiryAmount");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Deletes one comment by putting commentId in the query string. The tracker gets the base URL
     * and the map, not the built URL.
     */
    public void deleteComment(String commentId, final RequestCallback<String> requestCallback) {
        HashMap params = new HashMap();
        params.put("commentId", commentId);
        String url = DomainConfig.resolveApiUrl("/service-social-feed/comment");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "delete");
        HttpRequests.delete(HttpRequests.buildUrl(url, (Map<String, String>) params), null, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }

    /**
     * Same request shape and count parsing as like, posted to the unlike endpoint. The
     * returned number is the count left for map's "code" after the request, or 0 when the response
     * does not list that code.
     */
    public final void unlike(final Map<String, Object> map, final RequestCallback<Integer> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/likes/unlike");
        PointReporter.getInstance().trackPostRequest(url, map);
        HttpRequests.postJson(url, map, new JsonResponseCallback<Integer>() {
            @Override
            public Integer parseData(String result) {
                try {
                    JSONArray likes = new JSONObject(result).optJSONArray("likes");
                    if (likes != null && likes.length() > 0) {
                        for (int i = 0; i < likes.length(); i++) {
                            JSONObject entry = new JSONObject(likes.opt(i).toString());
                            if (entry.optString("likeCode").equals(map.get("code"))) {
                                return Integer.valueOf(entry.optInt("counts", 0));
                            }
                        }
                    }
                    return 0;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(Integer result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Posts a report in which channelId and reason are always present. commentId, feedId and extra
     * are each added only when they are not blank.
     */
    public void reportContent(String channelId, String commentId, String feedId, String reason, String extra, final RequestCallback<Boolean> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/report");
        HashMap params = new HashMap();
        params.put("channelId", channelId);
        if (!StringUtils.isBlank(commentId)) {
            params.put("commentId", commentId);
        }
        if (!StringUtils.isBlank(feedId)) {
            params.put("feedId", feedId);
        }
        if (!StringUtils.isBlank(extra)) {
            params.put("extra", extra);
        }
        // reason is put even when it is blank or null, unlike the optional fields above.
        params.put("reason", reason);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postJson(url, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }
        });
    }

    /**
     * Builds the feed body from the compose request: text, an optional publish time, media and
     * order showcases. It returns the new feed id from the response.
     */
    public void publishFeed(CommentPostRequest commentPostRequest, final RequestCallback<Long> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-feed/feed");
        HashMap body = new HashMap();
        // Only a positive delayMillis adds publishTime, sent as the text of the number. Zero or a
        // negative value publishes without that key.
        if (commentPostRequest.delayMillis > 0) {
            body.put("publishTime", "" + commentPostRequest.delayMillis);
        }
        HashMap content = new HashMap();
        body.put("content", content);
        content.put("text", commentPostRequest.content);
        ArrayList showcases = new ArrayList();
        for (SlotSelection selection : commentPostRequest.selections.values()) {
            // A selection with a null or empty id is skipped entirely, so it adds neither media
            // nor a showcase.
            if (!(selection.id == null || selection.id.isEmpty())) {
                int type = selection.type;
                // Type 1 is media, and isVideo chooses between the vids and imgs keys. Type 2
                // becomes a Spot showcase, and any other type becomes a Perpetual showcase.
                if (type == 1) {
                    HashMap media = new HashMap();
                    if (selection.isVideo) {
                        media.put("width", selection.width);
                        media.put("height", selection.height);
                        media.put("duration", selection.duration);
                        media.put("streamId", selection.id);
                        // Each video selection replaces vids with a new one-element list, so
                        // content holds at most one video, the last one visited.
                        content.put("vids", Arrays.asList(new Map[]{media}));
                    } else {
                        media.put("width", selection.width);
                        media.put("height", selection.height);
                        media.put("imageId", selection.id);
                        // Likewise, a later image selection replaces imgs, so at most one image is
                        // sent.
                        content.put("imgs", Arrays.asList(new Map[]{media}));
                    }
                } else if (type == 2) {
                    HashMap spotCase = new HashMap();
                    spotCase.put("caseType", "Spot");
                    spotCase.put("orderId", selection.id);
                    showcases.add(spotCase);
                } else {
                    HashMap perpetualCase = new HashMap();
                    perpetualCase.put("caseType", "Perpetual");
                    perpetualCase.put("orderId", selection.id);
                    showcases.add(perpetualCase);
                }
            }
        }
        // The showcases key is left out when no order selection survived, rather than sent as an
        // empty array.
        if (!showcases.isEmpty()) {
            body.put("showcases", showcases);
        }
        PointReporter.getInstance().trackPostRequest(url, body);
        HttpRequests.postJson(url, body, new JsonResponseCallback<Long>() {
            @Override
            public Long parseData(String result) {
                try {
                    // optLong returns 0 when feedId is missing or not numeric, so a success result
                    // of 0 means no id was read.
                    return Long.valueOf(new JSONObject(result).optLong("feedId"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(Long result, int status) {
                requestCallback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Sends a GET with an empty query and maps the body onto UserRole.
     */
    public void getRoleTypes(final RequestCallback<UserRole> requestCallback) {
        HashMap params = new HashMap();
        String url = DomainConfig.resolveApiUrl("/service-social-manager/creator/cfg/role-types");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<UserRole>() {
            @Override
            public UserRole parseData(String result) {
                return JsonUtils.fromJson(result, UserRole.class);
            }

            @Override
            public void onSuccess(UserRole userRole, int status) {
                requestCallback.onSuccess(userRole);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }
        });
    }

    /**
     * Posts a form with one caller-named field, so each call changes a single setting. The
     * response is parsed into the updated ChannelModel.
     */
    public void saveChannelConfig(String field, String value, final RequestCallback<ChannelModel> requestCallback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/creator/cfg");
        HashMap params = new HashMap();
        params.put(field, value);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.postForm(url, params, new JsonResponseCallback<ChannelModel>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public ChannelModel parseData(String result) {
                return JsonUtils.fromJson(result, ChannelModel.class);
            }

            @Override
            public void onSuccess(ChannelModel channelModel, int status) {
                requestCallback.onSuccess(channelModel);
            }
        });
    }

    /**
     * Sends a DELETE for a stream with streamId appended directly after the query key, the same
     * URL form that getMediaStream reads.
     */
    public void deleteStream(String streamId, final RequestCallback<String> requestCallback) {
        String baseUrl = DomainConfig.resolveApiUrl("/service-content/media/stream") + "?streamId=";
        String url = baseUrl + streamId;
        PointReporter.getInstance().trackRequest(url);
        HttpRequests.delete(url, null, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onSuccess(String result, int status) {
            }

            @Override
            public void onError(DravadexException dravadexException) {
            }
        });
    }

    /**
     * orderIds goes out as one orderIDs query string. The response's closedOrders array is parsed
     * into a list, as addTradeOrder does.
     */
    public void deleteTrades(String orderIds, final RequestCallback<List<ClosedOrderData>> requestCallback) {
        HashMap params = new HashMap();
        params.put("orderIDs", orderIds);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/trade");
        String requestUrl = HttpRequests.buildUrl(url, (Map<String, String>) params);
        PointReporter.getInstance().trackRequestWithParams(requestUrl, (Map<String, String>) params, "delete");
        HttpRequests.delete(requestUrl, null, new JsonResponseCallback<List<ClosedOrderData>>() {
            @Override
            public List<ClosedOrderData> parseData(String result) throws JSONException {
                JSONArray closedOrders = new JSONObject(result).optJSONArray("closedOrders");
                ArrayList orders = new ArrayList();
                for (int i = 0; i < closedOrders.length(); i++) {
                    orders.add(JsonUtils.fromJson(closedOrders.optString(i), ClosedOrderData.class));
                }
                return orders;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(List<ClosedOrderData> list, int status) {
                requestCallback.onSuccess(list);
            }
        });
    }

    /**
     * symbols is a single string in the query of a DELETE, while addFavourites posts an array. The
     * caller gets TRUE on success.
     */
    public void deleteFavourites(String symbols, final RequestCallback<Boolean> requestCallback) {
        HashMap params = new HashMap();
        params.put("symbols", symbols);
        String url = DomainConfig.resolveApiUrl("/service-social-manager/favourite");
        String requestUrl = HttpRequests.buildUrl(url, (Map<String, String>) params);
        PointReporter.getInstance().trackRequestWithParams(requestUrl, (Map<String, String>) params, "delete");
        HttpRequests.delete(requestUrl, null, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(Boolean result, int status) {
                requestCallback.onSuccess(Boolean.TRUE);
            }

            @Override
            public Boolean parseData(String result) {
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Sends a GET for one page of comments on feedId and hands back the raw body, with no model
     * parsing.
     */
    public void loadComments(String feedId, String commentId, int pageNumber, int pageSize, final RequestCallback<String> requestCallback) {
        HashMap params = new HashMap();
        params.put("pageNumber", String.valueOf(pageNumber));
        // A blank commentId is left out, so the request then carries only feedId and the paging
        // values.
        if (!StringUtils.isBlank(commentId)) {
            params.put("commentId", commentId);
        }
        params.put("pageSize", String.valueOf(pageSize));
        params.put("feedId", feedId);
        String url = DomainConfig.resolveApiUrl("/service-social-feed/comment");
        PointReporter.getInstance().trackRequestWithParams(url, (Map<String, String>) params, "get");
        HttpRequests.get(url, (Map<String, String>) params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String result) {
                return result;
            }

            @Override
            public void onError(DravadexException dravadexException) {
                requestCallback.onError(dravadexException);
            }

            @Override
            public void onSuccess(String result, int status) {
                requestCallback.onSuccess(result);
            }
        });
    }
}
