/*
 * Integration tests that start the server on a random port and connect real WebSocket clients to
 * /transactions. Each Client opens its own session, queues every text frame it receives and hands
 * them out one at a time with a 10-second wait. This lets the tests compare what different clients
 * got. The tests rely on the application broadcasting transactions on its own, besides the direct
 * broadcast call.
 */
package it.stacja.java9.amlwsserver.ws;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.socket.*;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TransactionWebSocketHandlerTest {

    /**
     * Matches one first-name:last-name: pair.
     */
    private static final String PERSON = "(Lord|Hannibal|Janusz|Mao):(Voldemort|Lecter|Kowalski|Noname):";

    @LocalServerPort
    private int port;

    @Autowired
    private TransactionWebSocketHandler transactionWebSocketHandler;

    @Test
    void everyClientReceivesTheSameNextTransaction() throws Exception {
        Client first = new Client(null);
        first.next(); // the next broadcast is 5 s away
        // The second client connects only after the first message has arrived, so both clients
        // wait for the same next broadcast.
        String transaction = new Client(null).next();
        assertEquals(transaction, first.next());
        // Two name pairs followed by an amount: [1-9]\d{0,3} covers 1 to 9999, and the alternative
        // adds exactly 10000.
        assertTrue(transaction.matches(PERSON + PERSON + "([1-9]\\d{0,3}|10000)"), transaction);
    }

    @Test
    void aClosedClientIsDroppedWhileTheOthersKeepReceiving() throws Exception {
        // Opens a session and closes it at once, before the staying client connects.
        new Client(null).session.close();
        Client staying = new Client(null);
        staying.next(); // sent seconds after the close
        // A broadcast sent straight through the handler bean must not throw and must reach the
        // staying client as its next message.
        assertDoesNotThrow(() -> transactionWebSocketHandler.broadcast("check"));
        assertEquals("check", staying.next());
    }

    @Test
    void aForeignOriginIsRefused() {
        // A handshake refused because of its Origin header makes the connection future fail, and
        // get rethrows that as ExecutionException.
        assertThrows(ExecutionException.class, () -> new Client("http://elsewhere.example"));
    }

    private class Client extends TextWebSocketHandler {
        private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        private final WebSocketSession session;

        Client(String origin) throws Exception {
            WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
            if (origin != null) {
                headers.setOrigin(origin);
            }
            URI uri = URI.create("ws://localhost:" + port + "/transactions");
            // Blocks for up to 10 s on the handshake. A refused or failed connection surfaces here
            // from get.
            session = new StandardWebSocketClient().execute(this, headers, uri).get(10, SECONDS);
        }

        @Override
        protected void handleTextMessage(WebSocketSession session, TextMessage message) {
            // Runs on the client's I/O thread, and the blocking queue hands the payload over to
            // the test thread.
            messages.add(message.getPayload());
        }

        String next() throws InterruptedException {
            // poll returns null on timeout, which the assertion turns into a clear failure.
            String message = messages.poll(10, SECONDS);
            assertNotNull(message, "nothing arrived within 10 s");
            return message;
        }
    }
}
