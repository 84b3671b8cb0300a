/*
 * Boot entry point for the SSO server, with scheduling enabled so LocalStorageStrategy's
 * @Scheduled cleanup runs.
 */
package cn.elteren.sso.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class SsoServerApplication {

	public static void main(String[] args) {
		SpringApplication.run(SsoServerApplication.class, args);
	}
}
