/*
 * Keeps the set of open WebSocket sessions and pushes text messages to all of them. Spring calls
 * the two lifecycle callbacks as clients connect and disconnect, while broadcast may run on
 * another thread. The concurrent key set lets adding, removing and iterating overlap without a
 * ConcurrentModificationException.
 */
package it.stacja.java9.amlwsserver.ws;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Component
public class TransactionWebSocketHandler extends TextWebSocketHandler {

    private static final Logger log = LoggerFactory.getLogger(TransactionWebSocketHandler.class);

    /**
     * Iteration over this set is weakly consistent, so a session added or removed during a
     * broadcast may or may not get that message.
     */
    private final Set<WebSocketSession> sessions = ConcurrentHashMap.newKeySet();

    @Override
    public void afterConnectionEstablished(WebSocketSession session) {
        sessions.add(session);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        // Dropping closed sessions keeps later broadcasts from sending to them.
        sessions.remove(session);
    }

    /** Sends the payload to every kept session; a failed send is logged and the rest go on. */
    public void broadcast(String payload) {
        // One message object is built once and reused for every session.
        TextMessage message = new TextMessage(payload);
        for (WebSocketSession session : sessions) {
            try {
                session.sendMessage(message);
            } catch (IOException e) {
                log.warn("Could not send to session {}", session.getId(), e);
            }
        }
    }
}
