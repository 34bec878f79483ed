/*
 * Checks the establishment and investor registration routes over HTTP. For establishments it reads
 * the raw columns to show that the EVO credentials are stored altered, kept through a partial
 * update and left out of every response. For investors it creates, replaces and deletes the
 * per-store shares and counts the join rows directly.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class CadastrosTest extends ApiTestBase {

    @Test
    void establishmentKeepsEvoCredentialsEncryptedAndNeverEchoesThem() throws Exception {
        // The token is not evo-token, so any EVO call for this store would get 401; this test
        // makes none.
        long id = criarEstabelecimento("Centro", 10L, "token-claro");

        // Read through JDBC because the API never returns these two fields.
        Map<String, Object> stored = jdbc.queryForMap("SELECT evo_user, evo_token, conta FROM estabelecimentos WHERE id = ?", id);
        // Each stored column is not null and differs from the plaintext that was sent.
        assertThat(stored.get("evo_user")).isNotNull().isNotEqualTo("evo-user");
        assertThat(stored.get("evo_token")).isNotNull().isNotEqualTo("token-claro");

        // The PUT sends only descricao; the next assertions show that conta and the stored token
        // keep their values.
        var atualizado = call(HttpMethod.PUT, "/api/estabelecimentos/" + id, Map.of("descricao", "Nova"));
        assertThat(body(atualizado).get("descricao").asText()).isEqualTo("Nova");
        assertThat(body(atualizado).get("conta").asText()).isEqualTo("12345-6");
        assertThat(jdbc.queryForObject("SELECT evo_token FROM estabelecimentos WHERE id = ?", String.class, id))
                .isEqualTo(stored.get("evo_token"));

        String lista = call(HttpMethod.GET, "/api/estabelecimentos", null).getBody();
        // Neither the keys nor the stored ciphertext appear in the list.
        assertThat(lista).contains("Centro").doesNotContain("evoUser").doesNotContain("evoToken")
                .doesNotContain((String) stored.get("evo_token"));
        assertThat(atualizado.getBody()).doesNotContain("evoToken");

        // An unknown id gives 404; an existing one gives 200.
        assertThat(call(HttpMethod.DELETE, "/api/estabelecimentos/999", null).getStatusCode().value()).isEqualTo(404);
        assertThat(call(HttpMethod.DELETE, "/api/estabelecimentos/" + id, null).getStatusCode().value()).isEqualTo(200);
    }

    @Test
    void investorSharesAreCreatedReplacedAndDeleted() throws Exception {
        long centro = criarEstabelecimento("Centro", 10L, "t");
        long sul = criarEstabelecimento("Sul", 20L, "t");

        // Two shares, 12.5% of Centro and 30% of Sul, give 201 with both shares in the body.
        var criado = call(HttpMethod.POST, "/api/investidores", Map.of("nome", "Carlos", "pix", "carlos@pix",
                "investimentos", List.of(Map.of("estabelecimentoId", centro, "percentual", 12.5),
                        Map.of("estabelecimentoId", sul, "percentual", 30))));
        assertThat(criado.getStatusCode().value()).isEqualTo(201);
        long id = body(criado).get("id").asLong();
        assertThat(body(criado).get("investimentos")).hasSize(2);

        // The PUT carries only the Sul share at 50%, so the list is replaced: one share is read
        // back and one join row is left in the table.
        call(HttpMethod.PUT, "/api/investidores/" + id, Map.of("nome", "Carlos S",
                "investimentos", List.of(Map.of("estabelecimentoId", sul, "percentual", 50))));
        var lido = body(call(HttpMethod.GET, "/api/investidores/" + id, null));
        assertThat(lido.get("nome").asText()).isEqualTo("Carlos S");
        assertThat(lido.get("investimentos")).hasSize(1);
        assertThat(lido.get("investimentos").get(0).get("nomeEstabelecimento").asText()).isEqualTo("Sul");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM investimentos_unidades", Integer.class)).isEqualTo(1);

        // Unknown investor ids and unknown stores in a share answer with a 5xx status.
        assertThat(call(HttpMethod.GET, "/api/investidores/999", null).getStatusCode().is5xxServerError()).isTrue();
        assertThat(call(HttpMethod.POST, "/api/investidores", Map.of("nome", "X",
                "investimentos", List.of(Map.of("estabelecimentoId", 999, "percentual", 1)))).getStatusCode().is5xxServerError()).isTrue();

        // The first delete gives 204 and removes the investor along with its shares; deleting it
        // again gives a 5xx.
        assertThat(call(HttpMethod.DELETE, "/api/investidores/" + id, null).getStatusCode().value()).isEqualTo(204);
        assertThat(call(HttpMethod.DELETE, "/api/investidores/" + id, null).getStatusCode().is5xxServerError()).isTrue();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM investidores", Integer.class)).isZero();
    }
}
