package br.com.selmenia.backend_ufit.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@EnableWebSecurity
public class SecurityConfig {

    @Autowired
    SecurityFilter securityFilter;

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity httpSecurity) throws Exception {
        // Only the two POST auth routes are open. Any other method or path, including a GET to
        // /auth/login, requires authentication. With stateless sessions nothing is remembered
        // between calls, so every request must authenticate on its own.
        return httpSecurity
                // Habilita o CORS com a configuração padrão
                .cors(Customizer.withDefaults())

                // Desabilita CSRF pois a API é stateless
                .csrf(csrf -> csrf.disable())

                // Configura a sessão para não criar cookies de estado de sessão
                .sessionManagement(session -> session
                        .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                )

                // Autorização de Requisições
                .authorizeHttpRequests(authorize -> authorize
                        // Permite ACESSO LIVRE (sem autenticação) apenas para login e registro
                        .requestMatchers(HttpMethod.POST, "/auth/login").permitAll()
                        .requestMatchers(HttpMethod.POST, "/auth/register").permitAll()
                        // QUALQUER outra requisição para QUALQUER outra URL DEVE estar autenticada
                        .anyRequest().authenticated()
                )

                // Adiciona o filtro de segurança ANTES do filtro de autenticação padrão
                .addFilterBefore(securityFilter, UsernamePasswordAuthenticationFilter.class)

                .build();
    }

    /**
     * Exposes Spring's configured AuthenticationManager as a bean so other components can inject
     * it to authenticate credentials.
     */
    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration authenticationConfiguration) throws Exception {
        return authenticationConfiguration.getAuthenticationManager();
    }

    /**
     * BCrypt salts each hash, so the same password encodes differently every time. Stored hashes
     * must be checked with matches(), never by re-encoding and comparing strings.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
