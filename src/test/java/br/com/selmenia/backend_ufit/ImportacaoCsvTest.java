/*
 * Tests the two CSV import routes by posting multipart forms of semicolon-separated text encoded
 * as ISO-8859-1, then reading the stored rows with JDBC. ANTECIPACOES is a header plus two
 * anticipation rows with dd/MM/yyyy dates and amounts such as "R$ 1.234,56", while recebimento
 * builds one 26-field paid-receipt row for a given order code, product and gross value. The tests
 * check parsing, that re-importing the same file adds no rows, that a bad value rejects the whole
 * file, and the status codes for missing files and unknown stores.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class ImportacaoCsvTest extends ApiTestBase {

    /**
     * "R$ 1.234,56" is stored as 1234.56 (dot for thousands, comma for decimals), and "-R$ 50,00",
     * with the minus before the symbol, is stored as -50.
     */
    private static final String ANTECIPACOES = "Simulação;Solicitação;Pagamento;Tipo;Bandeira;Produto;Vendas;Bruto;MDR;Líquido;Desconto;Pago\n"
            + "SIM-1;01/12/2026;02/12/2026;Antecipação;Visa;Crédito à vista;30/11/2026;R$ 1.234,56;R$ 30,00;R$ 1.204,56;R$ 20,00;R$ 1.184,56\n"
            + "SIM-2;01/12/2026;03/12/2026;Antecipação;Elo;Parcelado;29/11/2026;R$ 100,00;R$ 2,00;R$ 98,00;R$ 1,00;-R$ 50,00\n";

    /**
     * The fourth and fifth fields give the sale date and time checked later, and bruto fills two
     * consecutive fields, read back as bruto_parcela and valor_bruto.
     */
    private static String recebimento(String pedido, String produto, String bruto) {
        return "02/12/2026;PG;Pagamento normal;01/12/2026;10:15:30;123;CENTRO;AUT;CV;" + pedido + ";POS;T1;" + produto
                + ";1;Venda;Visa;Aprovada;" + bruto + ";" + bruto + ";15,00;985,00;1234;Cartão;748;0101;12345\n";
    }

    private ResponseEntity<String> importar(String rota, long estabelecimentoId, String... arquivos) {
        var form = new LinkedMultiValueMap<String, Object>();
        for (String arquivo : arquivos) {
            // The anonymous subclass supplies a filename so the part is sent as a file upload; the
            // ISO-8859-1 bytes carry accented text such as "Crédito" in that encoding.
            form.add("files", new ByteArrayResource(arquivo.getBytes(StandardCharsets.ISO_8859_1)) {
                @Override
                public String getFilename() {
                    return "export.csv";
                }
            });
        }
        form.add("estabelecimentoId", String.valueOf(estabelecimentoId));
        HttpHeaders headers = new HttpHeaders(auth);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.exchange(rota, HttpMethod.POST, new HttpEntity<>(form, headers), String.class);
    }

    @Test
    void anticipationRowsAreStoredOnceWithTheirDatesAndAmounts() throws Exception {
        long loja = criarEstabelecimento("Centro", null, "t");
        // The body starts with the number of processed files.
        assertThat(importar("/api/antecipacoes/importar", loja, ANTECIPACOES).getBody()).startsWith("1 arquivo");

        Map<String, Object> sim1 = jdbc.queryForMap("SELECT * FROM antecipacoes WHERE numero_simulacao = ?", "SIM-1");
        assertThat(sim1.get("data_pagamento")).isEqualTo(Date.valueOf("2026-12-02"));
        assertThat(sim1.get("produto")).isEqualTo("Crédito à vista");
        assertThat(sim1.get("valor_bruto_vendas")).isEqualTo(new BigDecimal("1234.56"));
        assertThat(jdbc.queryForObject("SELECT valor_pago FROM antecipacoes WHERE numero_simulacao = ?", BigDecimal.class, "SIM-2"))
                .isEqualByComparingTo("-50");

        // Importing the same file again leaves the count at 2, so the same simulation numbers are
        // not stored twice.
        importar("/api/antecipacoes/importar", loja, ANTECIPACOES);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM antecipacoes", Integer.class)).isEqualTo(2);

        // No files gives 400, while store id 999, which was never created, gives 500.
        assertThat(importar("/api/antecipacoes/importar", loja).getStatusCode().value()).isEqualTo(400);
        assertThat(importar("/api/antecipacoes/importar", 999, ANTECIPACOES).getStatusCode().value()).isEqualTo(500);
    }

    @Test
    void malformedValueFailsTheFileAndStoresNothingOfIt() throws Exception {
        long loja = criarEstabelecimento("Centro", null, "t");
        // Renames the simulations so none match stored rows, and corrupts one amount in the second
        // row; the zero count below shows the valid first row is discarded too.
        String ruim = ANTECIPACOES.replace("SIM-", "NOVA-").replace("R$ 2,00", "R$ 2,x0");

        var resposta = importar("/api/antecipacoes/importar", loja, ruim);
        assertThat(resposta.getStatusCode().value()).isEqualTo(500);
        assertThat(resposta.getBody()).startsWith("Erro na importação");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM antecipacoes", Integer.class)).isZero();
    }

    @Test
    void paidReceiptsSkipARepeatedOrderAndAreNotStoredTwice() throws Exception {
        long loja = criarEstabelecimento("Centro", null, "t");
        // A 26-field header row precedes the data, and PED-2 appears twice with different gross
        // values; only the first one (500,00) is kept, so the count is 2.
        String arquivo = "cabeçalho" + ";x".repeat(25) + "\n" + recebimento("PED-1", "Débito", "1.000,00")
                + recebimento("PED-2", "Crédito à vista", "500,00") + recebimento("PED-2", "Crédito à vista", "700,00");

        assertThat(importar("/api/recebimentos/importar", loja, arquivo).getStatusCode().value()).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM recebimentos_pagos", Integer.class)).isEqualTo(2);
        Map<String, Object> credito = jdbc.queryForMap("SELECT * FROM recebimentos_pagos WHERE codigo_pedido = ?", "PED-2");
        assertThat(credito.get("bruto_parcela")).isEqualTo(new BigDecimal("500.00"));
        assertThat(credito.get("data_venda")).isEqualTo(Date.valueOf("2026-12-01"));
        assertThat(credito.get("hora_venda")).isEqualTo(Time.valueOf("10:15:30"));
        assertThat(credito.get("produto")).isEqualTo("Crédito à vista");
        assertThat(jdbc.queryForObject("SELECT valor_bruto FROM recebimentos_pagos WHERE codigo_pedido = ?", BigDecimal.class, "PED-1"))
                .isEqualByComparingTo("1000");

        // A repeated import of the same receipts still leaves two rows.
        assertThat(importar("/api/recebimentos/importar", loja, arquivo).getStatusCode().value()).isEqualTo(200);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM recebimentos_pagos", Integer.class)).isEqualTo(2);
        assertThat(importar("/api/recebimentos/importar", 999, arquivo).getStatusCode().value()).isEqualTo(500);
    }
}
