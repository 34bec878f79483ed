/*
 * Boots the Spring application with asynchronous method execution and scheduled tasks switched on,
 * so @Async and @Scheduled annotations elsewhere take effect.
 */
package br.com.selmenia.backend_ufit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableAsync
@EnableScheduling
public class BackendUfitApplication {

	public static void main(String[] args) {
		SpringApplication.run(BackendUfitApplication.class, args);
	}

}
