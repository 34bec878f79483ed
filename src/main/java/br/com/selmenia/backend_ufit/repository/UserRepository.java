/*
 * Spring Data JPA repository for User entities keyed by Long, with an email lookup that returns
 * the match as UserDetails.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepository extends JpaRepository<User, Long> {
    UserDetails findByEmail(String email);
}
