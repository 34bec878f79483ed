/*
 * Covers sign-in from start to finish: registering, logging in, reaching a protected route only
 * with a valid token, and refusing wrong passwords, unknown emails and repeated registrations.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.selmenia.backend_ufit.service.AuthorizationService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

class AuthTest extends ApiTestBase {

    @Autowired
    private AuthorizationService authorizationService;

    @Test
    void registeredUserLogsInAndOnlyTheTokenOpensTheRoutes() throws Exception {
        assertThat(rest.postForEntity("/auth/register", Map.of("name", "Bia", "email", "bia@ufit.test", "password", "abc123"), String.class)
                .getStatusCode().value()).isEqualTo(200);
        var login = rest.postForEntity("/auth/login", Map.of("email", "bia@ufit.test", "password", "abc123"), String.class);
        assertThat(login.getStatusCode().value()).isEqualTo(200);
        assertThat(body(login).get("admin").asBoolean()).isFalse();

        // Replaces the base class's token with the new user's.
        auth.setBearerAuth(body(login).get("token").asText());
        assertThat(call(HttpMethod.GET, "/api/estabelecimentos", null).getStatusCode().value()).isEqualTo(200);
        // A request with no Authorization header stays unauthenticated and is refused with a 4xx.
        assertThat(rest.getForEntity("/api/estabelecimentos", String.class).getStatusCode().is4xxClientError()).isTrue();
        // A malformed token fails verification, the filter leaves the request unauthenticated, and
        // it is refused the same way.
        auth.setBearerAuth("not-a-token");
        assertThat(call(HttpMethod.GET, "/api/estabelecimentos", null).getStatusCode().is4xxClientError()).isTrue();
    }

    @Test
    void wrongPasswordAndSecondRegistrationAreRefused() {
        // Wrong password for an existing email.
        assertThat(rest.postForEntity("/auth/login", Map.of("email", "tester@ufit.test", "password", "errada"), String.class)
                .getStatusCode().is4xxClientError()).isTrue();
        // An email that was never registered is refused just like a wrong password.
        assertThat(rest.postForEntity("/auth/login", Map.of("email", "ninguem@ufit.test", "password", "errada"), String.class)
                .getStatusCode().is4xxClientError()).isTrue();
        // Called directly, the lookup throws UsernameNotFoundException for an unknown email.
        assertThatThrownBy(() -> authorizationService.loadUserByUsername("ninguem@ufit.test")).isInstanceOf(UsernameNotFoundException.class);
        // Registering an email that is already taken answers 400.
        assertThat(rest.postForEntity("/auth/register", Map.of("name", "Outro", "email", "tester@ufit.test", "password", "x"), String.class)
                .getStatusCode().value()).isEqualTo(400);
        // Only the user from the base class remains, so the refused registration wrote nothing.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM users", Integer.class)).isEqualTo(1);
    }
}
