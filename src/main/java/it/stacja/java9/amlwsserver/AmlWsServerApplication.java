/*
 * Starts the Spring Boot application context from the command-line arguments.
 */
package it.stacja.java9.amlwsserver;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class AmlWsServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(AmlWsServerApplication.class, args);
    }
}
