/*
 * Keeps one socket connection and turns its events into state changes and Listener calls, each
 * posted to the main thread. connect builds the socket and registers the handlers. Events such as
 * connect, disconnect and reconnecting set the state, and setState runs a 30-second heartbeat only
 * while Connected. Incoming "msg" events are decoded from Base64 JSON into notify packets, and a
 * force-logout packet closes the connection. emitPacket and sendEvent send requests, and replies
 * return through SocketClientCallback, also on the main thread.
 */
package com.taldelor.live.core.socketIO;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.taldelor.live.core.socketIO.lib.emitter.event.SocketEventCallback;
import com.taldelor.live.core.socketIO.lib.client.core.Socket;
import com.taldelor.live.core.socketIO.lib.client.core.SocketEventListener;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;
import com.taldelor.live.core.socketIO.packet.ForceLogoutNotify;
import com.taldelor.live.core.socketIO.packet.HeartbeatReq;
import com.taldelor.live.core.socketIO.packet.PacketFactory;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOClient {
    /**
     * Failure codes handed to SocketClientCallback.onFailure; emitPacket reports an empty ack with
     * -1 instead of one of these.
     */
    public static final int OK = 200;
    public static final int CONNECT_ERROR = 300;
    public static final int CONNECT_TIMEOUT = 301;
    public static final int SOCKET_NOT_INIT = 302;
    public static final int EXCEPTION = 500;
    private Socket socket;
    private String url;
    /**
     * Raised before each packet that expects an ack, so the first such packet gets index 1.
     * Packets sent without a callback, heartbeats included, get no index from here.
     */
    private int packetIndex;

    public Listener getListener() {
        return listener;
    }

    /**
     * Main-looper handler: listener calls, callback tasks and the heartbeat all run through it.
     */
    private Handler handler;
    public enum State {
        NotConnected, Closed, Connecting, Connected, Reconnecting
    }

    /**
     * Sends a heartbeat with no callback, then schedules itself again 30 seconds later, so it
     * repeats until stopHeartbeat removes it.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            HeartbeatReq req = new HeartbeatReq();
            emitPacket(req, null);
            handler.postDelayed(this, 30 * 1000);
        }
    };

    /**
     * Only records the URL; no socket exists until connect is called.
     */
    public SocketIOClient(String url) {
        this.url = url;
        handler = new Handler(Looper.getMainLooper());
        setState(State.NotConnected);
    }

    /**
     * Does nothing while a socket exists, so handlers are registered once per socket. They are
     * attached before socket.connect() so the first connection events already have a handler.
     */
    private void registerSocketHandlers() {
        if (socket == null) {
            socket = SocketFactory.createSocket(url);
            socket.on("connect", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    handleConnected();
                }
            });

            socket.on("connect_error", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    // The first event argument, if any, becomes the message, but
                    // handleConnectFailure passes neither the code nor the message on to the
                    // listener.
                    handleConnectFailure(CONNECT_ERROR, data.length > 0 ? data[0].toString() : "connect error");
                }
            });

            socket.on("connect_timeout", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    handleConnectFailure(CONNECT_TIMEOUT, "connect timeout");
                }
            });

            socket.on("disconnect", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    if (data.length > 0) {
                        handleDisconnect(data[0].toString());
                    } else {
                        handleDisconnect("unknown error");
                    }
                }
            });

            socket.on("reconnecting", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    handleReconnecting();
                }
            });

            socket.on("reconnect_error", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    handleReconnectError(data[0].toString());
                }
            });

            socket.on("msg", new SocketEventCallback() {
                @Override
                public void call(Object... data) {
                    if (data.length > 0) {
                        // Only the first argument is used; a msg event with no arguments is
                        // ignored.
                        handleMessage(data[0].toString());
                    }
                }
            });

            socket.connect();
        }
    }

    /**
     * Moving to Closed lets a later connect() build a fresh socket.
     */
    private void handleConnectFailure(int code, String message) {
        setState(State.Closed);
        if (listener != null) {
            // The listener is copied at this moment, so a listener set later is not called for
            // this event.
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailed(SocketIOClient.this);
                }
            });
        }
    }

    /**
     * postFailure and postSuccess wrap the outcome in a CallbackTask that runs on the main thread;
     * with a null callback nothing is posted.
     */
    private <T> void postFailure(SocketClientCallback<T> callback, int code, String message) {
        if (callback != null) {
            CallbackTask<T> task = new CallbackTask<T>(this, callback);
            task.setError(code, message);
            handler.post(task);
        }
    }

    private <T> void postSuccess(SocketClientCallback<T> callback, T result) {
        if (callback != null) {
            CallbackTask<T> task = new CallbackTask<T>(this, callback);
            task.setResult(result);
            handler.post(task);
        }
    }

    /**
     * Every state change either schedules the heartbeat (Connected) or cancels any pending one, so
     * leaving Connected for any reason stops heartbeats.
     */
    private void setState(State state) {
        this.state = state;
        if (this.state == State.Connected) {
            startHeartbeat();
        } else {
            stopHeartbeat();
        }
    }

    private void dispatchNotify(final BaseSocketNotify notify) {
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveNotify(SocketIOClient.this, notify);
                }
            });
        }
    }

    /**
     * The socket is left open here; connect() closes it before building a new one.
     */
    private void handleDisconnect(final String reason) {
        setState(State.Closed);
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnected(SocketIOClient.this, reason);
                }
            });
        }
    }

    /**
     * Handlers are detached before close, and the field is cleared so registerSocketHandlers will
     * create a new socket.
     */
    private void closeSocket() {
        if (socket != null) {
            socket.off();
            socket.close();
            socket = null;
        }
    }

    private void handleReconnectError(final String reason) {
        setState(State.Closed);
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReconnectError(SocketIOClient.this, reason);
                }
            });
        }
    }

    private void handleConnected() {
        setState(State.Connected);
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected(SocketIOClient.this);
                }
            });
        }
    }

    /**
     * Decoding and parsing happen on the thread that delivers socket events; only the final
     * listener call is posted to the main thread. JSON that fails to parse is printed and dropped.
     */
    private void handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            TaldelorLog.d("SocketIO", "ignore empty msg");
        } else {
            // Messages arrive as Base64 text holding JSON. Text that is not Base64, or empty once
            // decoded, is logged and dropped.
            String decoded;
            try {
                decoded = StringUtil.getString(Base64.decode(message, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                decoded = null;
            }
            if (TextUtils.isEmpty(decoded)) {
                TaldelorLog.d("SocketIO", "ignore not-base64 msg: " + message); // not base64
            } else {
                TaldelorLog.d("SocketIO", "handle msg: " + decoded);
                JSONObject json = null;
                try {
                    json = new JSONObject(decoded);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // PacketFactory picks the notify type from the JSON. A ForceLogoutNotify never
                // reaches onReceiveNotify; only onForceLogout follows it.
                BaseSocketNotify notify = PacketFactory.decodeNotifyPacket(json);
                if (notify instanceof ForceLogoutNotify) {
                    handleForceLogout();
                } else {
                    dispatchNotify(notify);
                }
            }
        }
    }

    private void handleReconnecting() {
        setState(State.Reconnecting);
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReconnecting(SocketIOClient.this);
                }
            });
        }
    }

    /**
     * The connection is closed and the state set to Closed before the listener is told, so by the
     * time onForceLogout runs, connect() may be called again.
     */
    private void handleForceLogout() {
        disconnect();
        if (listener != null) {
            final Listener listener = this.listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onForceLogout(SocketIOClient.this);
                }
            });
        }
    }

    /**
     * The first heartbeat goes out 30 seconds after connecting, not at once.
     */
    private void startHeartbeat() {
        handler.postDelayed(heartbeatTask, 30 * 1000);
    }

    private void stopHeartbeat() {
        handler.removeCallbacks(heartbeatTask);
    }

    /**
     * Calls while Connecting, Connected or Reconnecting are ignored. The state becomes Connecting
     * before the socket is built, so a second call in the meantime does nothing.
     */
    public void connect() {
        if (getState() == State.NotConnected || getState() == State.Closed) {
            setState(State.Connecting);
            // a socket left from a failed or dropped connection is replaced
            closeSocket();
            registerSocketHandlers();
        }
    }

    /**
     * Works from any state; afterwards connect() may be called again because the state is Closed.
     */
    public void disconnect() {
        closeSocket();
        setState(State.Closed);
    }

    /**
     * Without a callback, the packet is sent once with no index and no reply handling. With one,
     * the ack string is Base64-decoded JSON. For a decoded {"data": {...}} the inner object goes
     * to decodeACK, and without a "data" object decodeACK receives null. Failures from sendEvent
     * pass straight to the callback.
     */
    public <T extends BaseSocketACK> void emitPacket(final BaseSocketReq<T> request, final SocketClientCallback<T> callback) {
        if (callback == null) {
            sendEvent("msg", request.encodePacket(), null);
        } else {
            request.setIndex(++packetIndex);
            sendEvent("msg", request.encodePacket(), new SocketClientCallback<String>() {
                @Override
                public void onSuccess(SocketIOClient client, String result) {
                    handleAck(client, result);
                }

                void handleAck(SocketIOClient client, String response) {
                    if (TextUtils.isEmpty(response)) {
                        postFailure(callback, -1, "empty response");
                    } else {
                        try {
                            response = StringUtil.getString(Base64.decode(response, Base64.DEFAULT));
                            TaldelorLog.d("SocketIO", "event ack: " + response);
                            JSONObject object = new JSONObject(response);
                            // The ack payload sits under the "data" key of the decoded JSON. If
                            // decoding fails, the callback gets EXCEPTION.
                            T ack = request.decodeACK(object.optJSONObject("data"));
                            postSuccess(callback, ack);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // String.valueOf turns a null exception message into the text "null".
                            postFailure(callback, EXCEPTION, String.valueOf(e.getMessage()));
                        }
                    }
                }

                @Override
                public void onFailure(SocketIOClient client, int code, String message) {
                    postFailure(callback, code, message);
                }
            });
        }
    }

    private State state;
    public State getState() {
        return state;
    }

    /**
     * Every method is invoked through the main-thread handler, with the listener captured when the
     * event happened.
     */
    public static interface Listener {
        public void onConnected(SocketIOClient client);
        public void onDisconnected(SocketIOClient client, String reason);
        public void onConnectFailed(SocketIOClient client);
        public void onReconnecting(SocketIOClient client);
        public void onReconnectError(SocketIOClient client, String reason);
        public void onForceLogout(SocketIOClient client);
        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet);
    }

    /**
     * Both methods run on the main thread through CallbackTask.
     */
    public static interface SocketClientCallback<T> {
        public void onSuccess(SocketIOClient client, T result);
        public void onFailure(SocketIOClient client, int errorCode, String errorMessage);
    }

    /**
     * Carries either a result or an error; the success flag, set by whichever setter ran last,
     * picks onSuccess or onFailure.
     */
    private static class CallbackTask<T> implements Runnable {
        SocketIOClient client;
        boolean success;
        T result;
        int errorCode;
        String errorMessage;
        SocketClientCallback<T> callback;
        public CallbackTask(SocketIOClient client, SocketClientCallback<T> callback) {
            this.client = client;
            this.callback = callback;
        }

        public void setError(int errorCode, String errorMessage) {
            this.success = false;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public void setResult(T result) {
            this.success = true;
            this.result = result;
        }
        @Override
        public void run() {
            if (callback != null) {
                if (success) {
                    callback.onSuccess(client, result);
                } else {
                    callback.onFailure(client, errorCode, errorMessage);
                }
            }
        }
    }

    /**
     * May be null, in which case events only change the state.
     */
    private Listener listener;
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * Without a socket, SOCKET_NOT_INIT is posted to the callback, if there is one. The state need
     * not be Connected: any socket built by connect() is used. With a callback, the first ack
     * argument must be a String; a missing or non-String argument is caught and reported as
     * EXCEPTION.
     */
    public void sendEvent(String event, String data, final SocketClientCallback<String> callback) {
        if (socket == null) {
            postFailure(callback, SOCKET_NOT_INIT, "You must initialize socket before sending msg");
        } else if (callback == null) {
            socket.emit(event, data);
        } else {
            socket.emit(event, new Object[] {data}, new SocketEventListener(){
                @Override
                public void call(Object... data) {
                    try {
                        String response = (String)data[0];
                        postSuccess(callback, response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        postFailure(callback, EXCEPTION, "exception occurred. " + ex.getMessage());
                    }
                }
            });
        }
    }
}
