/*
 * Base class for the HTTP tests: it runs the whole application on a random port against the test
 * database and gives every test a logged-in bearer header. Before each test it empties every
 * table, clears the fake EVO data and request log, registers a fixed user and logs in. The fake
 * EVO server starts once when the class loads, and its address reaches the application through
 * api.evo.url. Its handler runs on the server's own thread and reads the static evo map, which
 * tests fill in before they trigger a sync; evoRequests records every call so a test can check
 * paging and credentials afterwards.
 */
package br.com.selmenia.backend_ufit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The whole program on the test database, called over HTTP with a real token. EVO is a small
 * server on loopback that pages the records a test puts in {@link #evo} and checks the Basic
 * credentials evo-user:evo-token.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:postgresql://localhost:5432/backend_ufit_test",
        "spring.jpa.hibernate.ddl-auto=create"})
public abstract class ApiTestBase {

    protected static final ObjectMapper JSON = new ObjectMapper();
    // Keyed by request path; each entry is the list of JSON records served on that path, filtered
    // by branch and date and paged by skip and take.
    protected static final Map<String, List<Map<String, Object>>> evo = new HashMap<>();
    // A concurrent list, because the server thread appends to it while the test thread reads it.
    protected static final List<String> evoRequests = new CopyOnWriteArrayList<>();
    // Started during class loading, so its port already exists when the dynamic property below is
    // resolved.
    private static final HttpServer EVO_SERVER = startEvo();

    @DynamicPropertySource
    static void evoAddress(DynamicPropertyRegistry registry) {
        // The port was picked by the operating system when the server bound to port 0.
        registry.add("api.evo.url", () -> "http://127.0.0.1:" + EVO_SERVER.getAddress().getPort());
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    protected HttpHeaders auth;

    @BeforeEach
    void cleanDatabaseAndLogIn() throws Exception {
        // Every table in the public schema is listed, so tables added later are cleared without
        // changing this code.
        List<String> tables = jdbc.queryForList("SELECT tablename FROM pg_tables WHERE schemaname = ?", String.class, "public");
        // RESTART IDENTITY resets the sequences, so generated ids start at 1 in every test, and
        // CASCADE lets rows referenced by foreign keys go in the same statement.
        jdbc.execute("TRUNCATE " + String.join(", ", tables) + " RESTART IDENTITY CASCADE");
        evo.clear();
        evoRequests.clear();

        // The status is not checked; after the truncate the email is free, so registration goes
        // through.
        rest.postForEntity("/auth/register", Map.of("name", "Tester", "email", "tester@ufit.test", "password", "segredo"), String.class);
        JsonNode login = body(rest.postForEntity("/auth/login", Map.of("email", "tester@ufit.test", "password", "segredo"), String.class));
        auth = new HttpHeaders();
        // auth is an ordinary field that tests may overwrite, for example with another user's
        // token or an invalid one.
        auth.setBearerAuth(login.get("token").asText());
    }

    protected ResponseEntity<String> call(HttpMethod method, String url, Object body) {
        return rest.exchange(url, method, new HttpEntity<>(body, auth), String.class);
    }

    protected JsonNode body(ResponseEntity<String> response) throws IOException {
        return JSON.readTree(response.getBody());
    }

    /** Creates an establishment with EVO branch and credentials, and returns its id. */
    protected long criarEstabelecimento(String nome, Long evoIdFilial, String evoToken) throws IOException {
        // Copied into a HashMap because Map.of is immutable and the branch id is optional. evoUser
        // is always evo-user, so the fake EVO accepts a store only if its token is evo-token;
        // stores made with other tokens get 401 from it.
        Map<String, Object> dados = new HashMap<>(Map.of("nome", nome, "evoUser", "evo-user", "evoToken", evoToken,
                "nomeBancario", "ACADEMIA " + nome, "cnpj", "12.345.678/0001-90", "codigoCooperativa", "0101-5",
                "codigoConvenio", "CV77", "conta", "12345-6"));
        // With no branch, the key is left out of the JSON entirely rather than sent as null.
        if (evoIdFilial != null) dados.put("evoIdFilial", evoIdFilial);
        return body(call(HttpMethod.POST, "/api/estabelecimentos", dados)).get("id").asLong();
    }

    private static HttpServer startEvo() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The only Authorization header the fake accepts: Basic followed by the Base64 of
            // evo-user:evo-token.
            String expected = "Basic " + Base64.getEncoder().encodeToString("evo-user:evo-token".getBytes());
            server.createContext("/", exchange -> {
                // Logged before the credential check, so refused calls show up too.
                evoRequests.add(exchange.getRequestURI().toString());
                byte[] answer = "{\"message\":\"unauthorized\"}".getBytes();
                int status = 401;
                if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    Map<String, String> q = new HashMap<>();
                    // Splits the query on & and =, with no URL decoding, and expects every pair to
                    // have a value.
                    for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                        String[] kv = pair.split("=");
                        // Any key ending in Start or End becomes start or end, so
                        // dateStart=2026-12-01 is stored under start whatever its prefix.
                        q.put(kv[0].replaceAll(".*Start$", "start").replaceAll(".*End$", "end"), kv[1]);
                    }
                    List<Map<String, Object>> found = new ArrayList<>();
                    for (Map<String, Object> r : evo.getOrDefault(exchange.getRequestURI().getPath(), List.of())) {
                        // The record's day is the first ten characters (yyyy-MM-dd) of saleDate,
                        // else registrationDate, else dataEmissao.
                        String day = String.valueOf(r.getOrDefault("saleDate", r.getOrDefault("registrationDate", r.get("dataEmissao")))).substring(0, 10);
                        Object branch = r.getOrDefault("idBranch", r.get("idFilial"));
                        // The branch filter applies only when idBranch was sent; the dates compare
                        // as ISO strings with both ends included, so a record on the end day still
                        // matches.
                        if ((q.get("idBranch") == null || q.get("idBranch").equals(String.valueOf(branch)))
                                && day.compareTo(q.get("start")) >= 0 && day.compareTo(q.get("end")) <= 0) {
                            found.add(r);
                        }
                    }
                    // skip is capped at the list size, so a page past the end is an empty list:
                    // with 5 matches, skip 4 and take 3 give one record, and skip 10 gives none.
                    int skip = Math.min(Integer.parseInt(q.get("skip")), found.size());
                    int take = Integer.parseInt(q.get("take"));
                    answer = JSON.writeValueAsBytes(found.subList(skip, Math.min(skip + take, found.size())));
                    status = 200;
                }
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The length is the exact byte count of the answer, for the 401 body as well as
                // the 200 body.
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            // Wrapped as unchecked so that a failed bind stops class loading.
            throw new IllegalStateException(e);
        }
    }
}
