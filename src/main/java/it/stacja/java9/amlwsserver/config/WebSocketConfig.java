/*
 * Registers the injected transaction handler with Spring's WebSocket support, so that WebSocket
 * connections on the /transactions path are served by it. The same handler bean is also injected
 * into the transaction generator, which pushes its payloads through it.
 */
package it.stacja.java9.amlwsserver.config;

import it.stacja.java9.amlwsserver.ws.TransactionWebSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    private final TransactionWebSocketHandler transactionWebSocketHandler;

    @Autowired
    public WebSocketConfig(TransactionWebSocketHandler transactionWebSocketHandler) {
        this.transactionWebSocketHandler = transactionWebSocketHandler;
    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // This is the only mapping here, so a WebSocket connection on any other path gets no
        // handler.
        registry.addHandler(transactionWebSocketHandler, "/transactions");
    }
}
