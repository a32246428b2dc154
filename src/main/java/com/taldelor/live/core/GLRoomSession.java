/*
 * Represents one user's presence in one live room: it holds the room id, password, nickname, id
 * type and bound account. Each room request goes through a SessionApi from SessionApiFactory, with
 * the session passed to the call. Each request wraps the ApiCallback response into
 * Callback.onFinish with the response code and, for the fetching calls, the data. auth makes the
 * session usable elsewhere: on 200 it stores the token, marks the session valid and syncs
 * GLConfig's server clock, and GLConfig.getServerUrl reads these through isValid and getAuthToken.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.response.AddLogResponse;
import com.taldelor.live.core.api.response.AuthResponse;
import com.taldelor.live.core.api.response.ClientUrlResponse;
import com.taldelor.live.core.api.response.LiveContextResponse;
import com.taldelor.live.core.api.response.LiveStatusResponse;
import com.taldelor.live.core.api.response.VideoUrlResponse;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.VideoQualityUrl;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLRoomSession {

    // user id account
    private String bindAccount;
    // auth token
    private AuthToken authToken;
    // set once auth succeeds, cleared on destroy
    private AtomicBoolean valid;
    // client url
    private ClientUrl clientUrl;
    // the room num/room name
    private String roomId;
    // room password
    private String pwd;
    // user nick name
    private String nickName;
    // live context
    private LiveContext liveContext;
    // roomId type
    private RoomIdType roomIdType = RoomIdType.TALDELOR;
    // performs the session's api requests
    private SessionApi sessionApi;

    // callback used by other layer
    public interface Callback<T> {
        public void onFinish(int resultCode, T data);
    }

    /**
     * Delegates to the five-argument constructor with all nulls, so bindAccount becomes empty and
     * roomIdType is null rather than the TALDELOR default.
     */
    public GLRoomSession() {
        this(null, null, null, null, null);
    }

    public GLRoomSession(String roomid, String pwd, String nickname, RoomIdType type) {
        bindAccount = "";
        valid = new AtomicBoolean(false);
        roomId = roomid;
        this.pwd = pwd;
        nickName = nickname;
        roomIdType = type;
        sessionApi = SessionApiFactory.create();
    }

	/**
	 * Works like the four-argument constructor, but a non-empty id becomes the bound account; a
	 * null or empty id leaves it empty, so bindAccount is never null after construction.
	 */
	public GLRoomSession(String roomid, String pwd, String nickname, RoomIdType type, String id) {
        bindAccount = "";
        valid = new AtomicBoolean(false);
        roomId = roomid;
        this.pwd = pwd;
        nickName = nickname;
        roomIdType = type;

        if (id != null && id.length() != 0) {
            bindAccount = id;
        }

        sessionApi = SessionApiFactory.create();
    }

	private void setAuthToken(AuthToken token) {
        authToken = token;
    }

    /**
     * Passes only the response code to the callback, and the data is always null; a null callback
     * skips the report, but the request is still sent.
     */
    public void addPlayRecord(long liveStopTime,long downloadTraffic, final Callback<Void> callback) {
        sessionApi.addPlayRecord(this,liveStopTime, downloadTraffic, new ApiCallback<AddLogResponse>() {
            @Override
            public void onCallback(AddLogResponse ret) {
                if (callback != null) {
                    callback.onFinish(ret.getCode(), null);
                }
            }
        });
    }

    /**
     * On 200 the new token is stored, the server time it carries becomes GLConfig's clock
     * reference, and the session turns valid. Any other code leaves the previous token and
     * validity unchanged and passes null.
     */
    public void auth(final Callback<AuthToken> callback) {
        sessionApi.auth(this, new ApiCallback<AuthResponse>() {
            @Override
            public void onCallback(AuthResponse ret) {
                int code = ret.getCode();
                AuthToken auth = null;
                if (code == 200) {
                    authToken = ret.getData();
                    auth = authToken;
                    GLConfig.setCurrentTimeMills(auth.getSystemTime());
                    valid.set(true);
                }

                if (callback != null) {
                    callback.onFinish(code, auth);
                }
            }
        });
    }

    /**
     * Clears the token and validity but keeps the SessionApi, so auth can be called again
     * afterwards.
     */
    public void destroy() {
        setAuthToken(null);
        valid.set(false);
    }

    /**
     * Equality and hashCode use only the room id, password, nickname and id type, so sessions that
     * differ only in bound account compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GLRoomSession session = (GLRoomSession) o;

        if (roomId != null ? !roomId.equals(session.roomId) : session.roomId != null) return false;
        if (pwd != null ? !pwd.equals(session.pwd) : session.pwd != null) return false;
        if (nickName != null ? !nickName.equals(session.nickName) : session.nickName != null)
            return false;
        return roomIdType == session.roomIdType;

    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public String getBindAccount() {
        return bindAccount;
    }

    public ClientUrl getClientUrl() {
        return clientUrl;
    }

    // get client url
    public void getClientUrl(final Callback<ClientUrl> callback) {
        // Caches the url only on 200; any other code passes null and keeps the earlier cached url.
        sessionApi.getClientUrl(this, new ApiCallback<ClientUrlResponse>() {

            @Override
            public void onCallback(ClientUrlResponse ret) {
                int code = ret.getCode();
                ClientUrl url = null;
                if (code == 200) {
                    clientUrl = ret.getData();
                    url = clientUrl;
                }

                if (callback != null) {
                    callback.onFinish(code, url);
                }
            }
        });
    }

    public LiveContext getLiveContext() {
        return liveContext;
    }

    /**
     * Follows the same pattern as getClientUrl: liveContext is cached only on 200, and otherwise
     * the callback gets null and the cache is kept.
     */
    public void getLiveContext(final Callback<LiveContext> callback) {
        sessionApi.getLiveContext(this, new ApiCallback<LiveContextResponse>() {

            @Override
            public void onCallback(LiveContextResponse ret) {
                int code = ret.getCode();
                LiveContext ctx = null;
                if (code == 200) {
                    liveContext = ret.getData();
                    ctx = liveContext;
                }

                if (callback != null) {
                    callback.onFinish(code, ctx);
                }
            }
        });
    }

    public String getNickName() {
        return nickName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRoomId() {
        return roomId;
    }

    public RoomIdType getRoomIdType() {
        return roomIdType;
    }

    /**
     * 获取播放地址
     *
     * @param requestMultiUrl true 请求多码率播放地址,false 请求单个播放地址
     * @param callback        {@link Callback}
     */
    public void getVideoUrl(boolean requestMultiUrl, final Callback<VideoQualityUrl> callback) {
        // Unlike the other fetches, this passes the response data through whatever the code and
        // caches nothing.
        sessionApi.getVideoUrl(this, requestMultiUrl, new ApiCallback<VideoUrlResponse>() {
            @Override
            public void onCallback(VideoUrlResponse response) {
                int code = response.getCode();
                VideoQualityUrl video = response.getData();
                if (null != callback) {
                    callback.onFinish(code, video);
                }
            }
        });
    }

    @Override
    public int hashCode() {
        int result = roomId != null ? roomId.hashCode() : 0;
        result = 31 * result + (pwd != null ? pwd.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (roomIdType != null ? roomIdType.hashCode() : 0);
        return result;
    }

    public boolean isValid() {
        return valid.get();
    }

    /**
     * Also nulls valid and sessionApi, so isValid, destroy and every request method have nothing
     * to work with afterwards; release has to be the last call on the session.
     */
    public void release() {
        destroy();

        sessionApi = null;
        clientUrl = null;
        liveContext = null;
        valid = null;
    }

    public void setBindAccount(String id) {
        bindAccount = id;
    }

    public void setLiveStatus(LiveStatus status, LiveStopType liveStopType,
                              final Callback<Void> callback) {
        sessionApi.setLiveStatus(this, status, liveStopType, new ApiCallback<LiveStatusResponse>() {

            @Override
            public void onCallback(LiveStatusResponse ret) {
                int code = ret.getCode();
                if (callback != null) {
                    callback.onFinish(code, null);
                }
            }
        });
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Passes the state value to the SessionApi unchanged and reports only the response code.
     */
    public void setPubStreamState(int state, final Callback<Void> callback) {
        sessionApi.setPubStreamState(this, state, new ApiCallback<AddLogResponse>() {

            @Override
            public void onCallback(AddLogResponse ret) {
                if (callback != null) {
                    callback.onFinish(ret.getCode(), null);
                }
            }
        });
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRecordingTime(long recordingStartTime, long recordingEndTime,
                                 final Callback<Void> callback) {
        sessionApi.setRecordingTime(this, recordingStartTime, recordingEndTime, new ApiCallback<AddLogResponse>() {

            @Override
            public void onCallback(AddLogResponse ret) {
                int code = ret.getCode();
                if (callback != null) {
                    callback.onFinish(code, null);
                }
            }
        });

    }
    /**
     * GLCore builds its session key from the room id, password, nickname and id type, so changing
     * any of them after createSession makes destroySession build a different key from the one
     * stored.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomIdType(RoomIdType roomIdType) {
        this.roomIdType = roomIdType;
    }
}
