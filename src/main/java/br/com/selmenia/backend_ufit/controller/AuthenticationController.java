/*
 * Serves the public sign-in routes under /auth. register stores a new user with a hashed password
 * unless the email is taken, and login checks email and password through the AuthenticationManager
 * and answers with a token from TokenService plus the user's admin flag. A client has to register
 * before login can succeed for that email.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.dto.AuthDTO;
import br.com.selmenia.backend_ufit.dto.LoginResponseDTO;
import br.com.selmenia.backend_ufit.dto.RegisterDTO;
import br.com.selmenia.backend_ufit.model.User;
import br.com.selmenia.backend_ufit.repository.UserRepository;
import br.com.selmenia.backend_ufit.service.TokenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthenticationController {

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private UserRepository repository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private TokenService tokenService;

    /**
     * Wrong credentials make the AuthenticationManager throw, and Spring Security refuses the
     * request.
     */
    @PostMapping("/login")
    public ResponseEntity<LoginResponseDTO> login(@RequestBody AuthDTO data) {
        // The email and raw password go in as an unauthenticated token; authenticate returns a
        // new, authenticated token whose principal is the loaded user.
        var usernamePassword = new UsernamePasswordAuthenticationToken(data.email(), data.password());
        var auth = authenticationManager.authenticate(usernamePassword);

        // The cast holds only while the principal is a User, and the response carries a fresh
        // two-hour token together with the admin flag.
        User user = (User) auth.getPrincipal();
        return ResponseEntity.ok(new LoginResponseDTO(tokenService.generateToken(user), user.isAdmin()));
    }

    @PostMapping("/register")
    public ResponseEntity<Void> register(@RequestBody RegisterDTO data) {
        // Um email já cadastrado é recusado
        if (repository.findByEmail(data.email()) != null) {
            // A taken email gives 400 with an empty body and nothing is written.
            return ResponseEntity.badRequest().build();
        }
        // The password is hashed before saving, and the three-argument constructor leaves admin
        // false, so this route never creates an admin.
        repository.save(new User(data.name(), data.email(), passwordEncoder.encode(data.password())));
        return ResponseEntity.ok().build();
    }
}
