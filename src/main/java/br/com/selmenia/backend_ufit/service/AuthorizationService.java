/*
 * Spring Security UserDetailsService that treats the login username as an email, looks it up
 * through UserRepository.findByEmail and throws UsernameNotFoundException when no user matches.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.repository.UserRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class AuthorizationService implements UserDetailsService {
    @Autowired
    private UserRepository repository;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        UserDetails user = repository.findByEmail(username);
        // The UserDetailsService contract forbids returning null, so a missing user is signalled
        // by throwing instead.
        if (user == null) throw new UsernameNotFoundException(username);
        return user;
    }
}
