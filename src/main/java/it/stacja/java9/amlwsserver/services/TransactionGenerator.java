/*
 * On a fixed five-second schedule, builds a random colon-separated record of two name pairs and an
 * amount, then passes it to the WebSocket handler's broadcast method.
 */
package it.stacja.java9.amlwsserver.services;

import it.stacja.java9.amlwsserver.ws.TransactionWebSocketHandler;

import java.security.SecureRandom;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TransactionGenerator {

    private final List<String> FIRST_NAMES = List.of("Lord", "Hannibal", "Janusz", "Mao");
    private final List<String> LAST_NAMES = List.of("Voldemort", "Lecter", "Kowalski", "Noname");

    private final TransactionWebSocketHandler transactionWebSocketHandler;
    private final SecureRandom secureRandom = new SecureRandom();

    @Autowired
    public TransactionGenerator(TransactionWebSocketHandler transactionWebSocketHandler) {
        this.transactionWebSocketHandler = transactionWebSocketHandler;
    }

    /**
     * fixedRate counts the 5000 ms between the start times of successive runs, not from the end of
     * the previous run.
     */
    @Scheduled(fixedRate = 5000)
    public void trigger() {
        transactionWebSocketHandler.broadcast(generateTransactionPayload());
    }

    private String generateTransactionPayload() {

        // The format is first:last:first:last:amount, for example Mao:Lecter:Janusz:Kowalski:4821.
        // Each name is drawn independently, so both pairs can be identical.
        return new StringBuilder()
                .append(FIRST_NAMES.get(secureRandom.nextInt(FIRST_NAMES.size())))
                .append(":")
                .append(LAST_NAMES.get(secureRandom.nextInt(LAST_NAMES.size())))
                .append(":")
                .append(FIRST_NAMES.get(secureRandom.nextInt(FIRST_NAMES.size())))
                .append(":")
                .append(LAST_NAMES.get(secureRandom.nextInt(LAST_NAMES.size())))
                .append(":")
                .append(secureRandom.nextInt(10000) + 1)
                .toString();
    }
}
