// Stand-in for the Pusher service that carries a duel's live updates: a WebSocket server speaking
// the protocol pusher-java-client 1.8.0 uses (path /app/<key>, pusher:connection_established,
// pusher:subscribe with auth and channel_data, presence members, pusher:ping/pong), plus the
// channel signatures that StandInServer's /api/pusher/auth hands out.
package com.bribelix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Connections and their channel subscriptions. Presence members are the user_id and user_info of
 * the channel_data each subscription was signed with.
 */
final class Pusher extends WebSocketServer {

    private static final class Member {
        final String userId;
        final JsonElement userInfo;

        Member(String userId, JsonElement userInfo) {
            this.userId = userId;
            this.userInfo = userInfo;
        }
    }

    private static final class Socket {
        final String id;
        /** Channel name to member (null on channels without presence). */
        final Map<String, Member> channels = new LinkedHashMap<>();

        Socket(String id) {
            this.id = id;
        }
    }

    private final String key;
    private final String secret;
    private final Map<WebSocket, Socket> sockets = new HashMap<>();
    private int nextSocket = 1;
    /** Set when the server socket could not be opened. */
    volatile Exception startError;

    Pusher(InetSocketAddress address, String key, String secret) {
        super(address);
        this.key = key;
        this.secret = secret;
    }

    /** The auth a client subscribes with: key:HMAC-SHA256(secret, socket_id:channel[:channel_data]). */
    String authenticate(String socketId, String channel, String channelData) {
        String text = socketId + ":" + channel + (channelData == null ? "" : ":" + channelData);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return key + ":" + hex;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends an event to every connection on the channel. The data is the payload's JSON written as a
     * JSON string, which is what GameManagerImpl.onEvent unescapes and strips of its quotes.
     */
    synchronized void trigger(String channel, String event, Object payload) {
        // Every subscriber of the channel gets the event; nothing here can leave out one
        // socket_id, which Pusher's trigger allows.
        String data = StandInServer.GSON.toJson(StandInServer.GSON.toJson(payload));
        int sent = 0;
        for (Map.Entry<WebSocket, Socket> e : sockets.entrySet()) {
            if (e.getValue().channels.containsKey(channel)) {
                send(e.getKey(), event, channel, data);
                sent++;
            }
        }
        System.out.println("[pusher] " + event + " on " + channel + " to " + sent + " connection(s)");
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        // The query string, which carries the protocol version and client name, is dropped without
        // being checked; Pusher itself rejects a connection that has no protocol version (error
        // 4008) or an unsupported one (error 4007).
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.equals("/app/" + key)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 4001);
            error.addProperty("message", "App key " + path + " not in this cluster");
            send(conn, "pusher:error", null, error);
            conn.close(4001, "unknown app key");
            return;
        }
        Socket socket = new Socket(nextSocket++ + "." + (100000 + (int) (Math.random() * 900000)));
        sockets.put(conn, socket);
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", socket.id);
        // The 120-second activity_timeout is announced, but this stub never sends pusher:ping and
        // never closes a silent connection, whereas Pusher pings an idle connection and drops it
        // if no pusher:pong comes back.
        established.addProperty("activity_timeout", 120);
        send(conn, "pusher:connection_established", null, established.toString());
        System.out.println("[pusher] connected " + socket.id);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        Socket socket = sockets.get(conn);
        if (socket == null) {
            return;
        }
        JsonObject msg = new JsonParser().parse(message).getAsJsonObject();
        String event = msg.has("event") ? msg.get("event").getAsString() : "";
        JsonObject data = dataObject(msg.get("data"));
        // Any event other than ping, subscribe and unsubscribe is dropped without a reply,
        // including client-* events; Pusher passes those on to the channel's other subscribers on
        // private and presence channels when the app has client events enabled.
        if ("pusher:ping".equals(event)) {
            send(conn, "pusher:pong", null, "{}");
        } else if ("pusher:subscribe".equals(event)) {
            subscribe(conn, socket, data);
        } else if ("pusher:unsubscribe".equals(event)) {
            leave(conn, socket, string(data, "channel"));
        }
    }

    private void subscribe(WebSocket conn, Socket socket, JsonObject data) {
        String channel = string(data, "channel");
        String channelData = string(data, "channel_data");
        boolean presence = channel.startsWith("presence-");
        if (presence || channel.startsWith("private-")) {
            String expected = authenticate(socket.id, channel, presence ? channelData : null);
            if (!expected.equals(string(data, "auth"))) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 4009);
                error.addProperty("message", "Invalid signature for " + channel);
                send(conn, "pusher:error", null, error);
                return;
            }
        }
        Member member = null;
        if (presence) {
            JsonObject channelDataObject = new JsonParser().parse(channelData).getAsJsonObject();
            member = new Member(channelDataObject.get("user_id").getAsString(), channelDataObject.get("user_info"));
            if (!members(channel).containsKey(member.userId)) {
                broadcast(conn, channel, "pusher_internal:member_added", memberData(member));
            }
        }
        socket.channels.put(channel, member);
        String succeeded = "{}";
        if (presence) {
            Map<String, JsonElement> members = members(channel);
            JsonObject hash = new JsonObject();
            List<String> ids = new ArrayList<>(members.keySet());
            for (String id : ids) {
                hash.add(id, members.get(id));
            }
            JsonObject presenceData = new JsonObject();
            presenceData.add("ids", StandInServer.GSON.toJsonTree(ids));
            presenceData.add("hash", hash);
            presenceData.addProperty("count", ids.size());
            JsonObject wrapper = new JsonObject();
            wrapper.add("presence", presenceData);
            succeeded = wrapper.toString();
        }
        send(conn, "pusher_internal:subscription_succeeded", channel, succeeded);
        System.out.println("[pusher] " + socket.id + " subscribed to " + channel
                + (member == null ? "" : " as user " + member.userId));
    }

    private void leave(WebSocket conn, Socket socket, String channel) {
        Member member = socket.channels.remove(channel);
        if (member != null && !members(channel).containsKey(member.userId)) {
            broadcast(conn, channel, "pusher_internal:member_removed", memberData(member));
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Socket socket = sockets.get(conn);
        if (socket != null) {
            for (String channel : new ArrayList<>(socket.channels.keySet())) {
                leave(conn, socket, channel);
            }
            sockets.remove(conn);
            System.out.println("[pusher] disconnected " + socket.id);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
        }
        System.out.println("[pusher] error: " + ex);
    }

    /** user id to user_info of the channel's presence members. */
    private Map<String, JsonElement> members(String channel) {
        Map<String, JsonElement> members = new LinkedHashMap<>();
        for (Socket s : sockets.values()) {
            Member m = s.channels.get(channel);
            if (m != null) {
                members.put(m.userId, m.userInfo);
            }
        }
        return members;
    }

    private void broadcast(WebSocket except, String channel, String event, String data) {
        for (Map.Entry<WebSocket, Socket> e : sockets.entrySet()) {
            if (e.getKey() != except && e.getValue().channels.containsKey(channel)) {
                send(e.getKey(), event, channel, data);
            }
        }
    }

    private static String memberData(Member member) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", member.userId);
        data.add("user_info", member.userInfo);
        return data.toString();
    }

    /** The client sends data as an object, or as a string holding one. */
    private static JsonObject dataObject(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return new JsonObject();
        }
        if (data.isJsonPrimitive()) {
            return new JsonParser().parse(data.getAsString()).getAsJsonObject();
        }
        return data.getAsJsonObject();
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static void send(WebSocket conn, String event, String channel, Object data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("event", event);
        if (channel != null) {
            msg.addProperty("channel", channel);
        }
        if (data instanceof JsonElement) {
            msg.add("data", (JsonElement) data);
        } else {
            msg.addProperty("data", (String) data);
        }
        try {
            conn.send(StandInServer.GSON.toJson(msg));
        } catch (RuntimeException e) {
            // The connection closed meanwhile; onClose forgets it.
            System.out.println("[pusher] not sent: " + e);
        }
    }
}
