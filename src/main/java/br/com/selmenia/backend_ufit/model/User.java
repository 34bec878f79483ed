/*
 * The JPA entity for the users table, which also serves Spring Security as its UserDetails. The
 * email is unique and not null and acts as the username, so the email in a token subject and the
 * lookup by email in the security filter meet on the same value. Roles are not stored; they are
 * worked out from the admin flag each time they are asked for.
 */
package br.com.selmenia.backend_ufit.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A user of the system, signed in by email. The password holds the BCrypt hash.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "users")
public class User implements UserDetails {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    @Column(unique = true, nullable = false)
    private String email;

    private String password;

    // Usuários cadastrados pelo registro são comuns
    private boolean admin;

    /**
     * Used by registration; the id comes from the database on insert and admin keeps its default
     * of false.
     */
    public User(String name, String email, String password) {
        this.name = name;
        this.email = email;
        this.password = password;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // An admin gets both roles, so a route that asks for ROLE_USER also lets admins in.
        if (admin) {
            return List.of(new SimpleGrantedAuthority("ROLE_ADMIN"), new SimpleGrantedAuthority("ROLE_USER"));
        }
        return List.of(new SimpleGrantedAuthority("ROLE_USER"));
    }

    @Override
    public String getUsername() {
        // Returning the email makes the authentication lookup by username a lookup by email.
        return email;
    }
}
