/*
 * Exercises the EVO integration end to end: each test creates establishments through the base
 * class, puts canned EVO payloads into the evo map under the API path they answer, triggers a sync
 * over HTTP or by calling the service directly, then reads the stored rows back with plain JDBC.
 * The helpers build sale payloads, count table rows and post to the per-kind sync route with a
 * store id and a date range. State shared with ApiTestBase (jdbc, evo, evoRequests, call) is what
 * ties the setup, the trigger and the checks together.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.selmenia.backend_ufit.repository.VendaRepository;
import br.com.selmenia.backend_ufit.service.EvoIntegrationService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.transaction.support.TransactionTemplate;

class EvoSyncTest extends ApiTestBase {

    @Autowired
    private EvoIntegrationService evoService;

    @Autowired
    private VendaRepository vendaRepository;

    @Autowired
    private TransactionTemplate tx;

    /**
     * Builds one sale as nested maps shaped like the EVO payload, with a single item whose id is
     * id × 10; the item has list value 60.0, sale value 49.9 and quantity 3, so the stored item
     * total checked later is 49.9 × 3 = 149.70.
     */
    private static Map<String, Object> sale(long id, long branch, LocalDate dia) {
        return Map.of("idSale", id, "idBranch", branch, "saleDate", dia + "T10:00:00",
                "member", Map.of("firstName", "Cliente", "lastName", String.valueOf(id), "document", "DOC" + id),
                "saleItens", List.of(Map.of("idSaleItem", id * 10, "item", "Plano", "itemValue", 60.0, "saleValue", 49.9, "quantity", 3)));
    }

    /**
     * The table name is concatenated into the SQL, so only literal table names are passed here.
     */
    private int count(String table) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    /**
     * Returns the status as text such as "200 OK", which is why callers check it with startsWith
     * rather than equality.
     */
    private String sync(String rota, long loja, String inicio, String fim) {
        return call(HttpMethod.POST, "/api/integracao/evo/" + rota + "?estabelecimentoId=" + loja + "&dataInicio=" + inicio
                + "&dataFim=" + fim, null).getStatusCode().toString();
    }

    @Test
    void salesSyncPagesThroughEveryRecordAndUpdatesStoredSales() throws Exception {
        // Branch 10 here is matched against the idBranch of the payloads; sales from branch 20 are
        // not stored for this store.
        long loja = criarEstabelecimento("Centro", 10L, "evo-token");
        List<Map<String, Object>> sales = new ArrayList<>();
        // 101 in-range sales force a second page, since the request checked below pages by 100.
        for (long id = 1; id <= 101; id++) sales.add(sale(id, 10, LocalDate.parse("2026-11-02")));
        // Sale 500 is from another branch and sale 501 falls after dataFim, so both are left out
        // and the stored count stays 101.
        sales.add(sale(500, 20, LocalDate.parse("2026-11-03")));
        sales.add(sale(501, 10, LocalDate.parse("2026-11-20")));
        evo.put("/api/v2/sales", sales);
        // A row with id 1 already exists, so the sync must overwrite it in place; the count of 101
        // and the new client name show it was updated, not duplicated.
        jdbc.update("INSERT INTO vendas (id, nome_cliente) VALUES (?, ?)", 1L, "Antigo");

        assertThat(sync("vendas", loja, "2026-11-01", "2026-11-10")).startsWith("200");

        assertThat(count("vendas")).isEqualTo(101);
        Map<String, Object> venda = jdbc.queryForMap("SELECT * FROM vendas WHERE id = ?", 1L);
        assertThat(venda.get("nome_cliente")).isEqualTo("Cliente 1");
        assertThat(venda.get("estabelecimento_id")).isEqualTo(loja);
        Map<String, Object> item = jdbc.queryForMap("SELECT * FROM venda_itens WHERE venda_id = ?", 1L);
        assertThat(item.get("valor_tabela")).isEqualTo(new BigDecimal("60.00"));
        assertThat(item.get("valor_total")).isEqualTo(new BigDecimal("149.70"));
        // One request per page: skip 0 returns 100 records, then skip 100 returns the last one.
        assertThat(evoRequests).hasSize(2);
        assertThat(evoRequests.get(1)).contains("idBranch=10").contains("take=100&skip=100");
        // A successful run leaves no row in evo_sync_control.
        assertThat(count("evo_sync_control")).isZero();
    }

    @Test
    void receivablesSyncLinksEachToItsStoredSale() throws Exception {
        long loja = criarEstabelecimento("Centro", 10L, "evo-token");
        jdbc.update("INSERT INTO vendas (id, estabelecimento_id) VALUES (?, ?)", 7L, loja);
        evo.put("/api/v1/receivables", List.of(
                Map.of("idReceivable", 70, "idSale", 7, "idBranch", 10, "registrationDate", "2026-11-05T09:00:00", "ammount", 100.0,
                        "ammountPaid", 97.0, "fees", 3.0, "status", Map.of("id", 2, "name", "Recebido"), "bankAccount", Map.of("id", 1, "name", "Stone")),
                Map.of("idReceivable", 71, "idBranch", 10, "registrationDate", "2026-11-25T09:00:00", "ammount", 40.0)));

        // This route answers 202, yet the assertions below read the rows straight after the call.
        assertThat(sync("recebiveis", loja, "2026-11-01", "2026-11-30")).startsWith("202");

        Map<String, Object> ligado = jdbc.queryForMap("SELECT * FROM recebiveis WHERE id = ?", 70L);
        assertThat(ligado.get("venda_id")).isEqualTo(7L);
        assertThat(ligado.get("estabelecimento_id")).isEqualTo(loja);
        assertThat(ligado.get("valor_pago")).isEqualTo(new BigDecimal("97.00"));
        assertThat(ligado.get("id_status")).isEqualTo(2);
        assertThat(ligado.get("nome_conta_bancaria")).isEqualTo("Stone");
        // Receivable 71 carries no idSale, so it is stored with a null venda_id; queryForObject
        // would throw if the row were missing.
        assertThat(jdbc.queryForObject("SELECT venda_id FROM recebiveis WHERE id = ?", Long.class, 71L)).isNull();
        // The read runs inside a transaction, and the expected text shows that the sale's toString
        // lists its linked receivables.
        assertThat(tx.<String>execute(s -> vendaRepository.findById(7L).orElseThrow().toString())).contains("Recebivel(id=70");
    }

    @Test
    void invoicesSyncLinksEachToItsStoredReceivable() throws Exception {
        long loja = criarEstabelecimento("Centro", 10L, "evo-token");
        jdbc.update("INSERT INTO recebiveis (id, estabelecimento_id) VALUES (?, ?)", 70L, loja);
        // Invoices use Portuguese field names, and idRecebimento points to receivable 70 inserted
        // above.
        evo.put("/api/v1/invoices/get-invoices", List.of(Map.of("id", "NF-70", "idRecebimento", 70, "idFilial", 10,
                "numero", "1001", "dataEmissao", "2026-11-06T08:00:00", "valorTotal", 100.0, "cliente", Map.of("nome", "Ana"),
                "servico", Map.of("descricao", "Mensalidade"))));

        assertThat(sync("notas-fiscais", loja, "2026-11-01", "2026-11-30")).startsWith("200");

        Map<String, Object> nota = jdbc.queryForMap("SELECT * FROM notas_fiscais WHERE id = ?", "NF-70");
        assertThat(nota.get("recebivel_id")).isEqualTo(70L);
        assertThat(nota.get("valor_total")).isEqualTo(new BigDecimal("100.00"));
        assertThat(nota.get("descricao_servico")).isEqualTo("Mensalidade");
    }

    @Test
    void fullHistorySyncsEveryEstablishmentWithCredentials() throws Exception {
        long centro = criarEstabelecimento("Centro", 10L, "evo-token");
        long sul = criarEstabelecimento("Sul", 20L, "evo-token");
        LocalDate hoje = LocalDate.now();
        // Sale 2 is dated on the first day of the current year and is still stored, so the
        // full-history run reaches back at least that far.
        evo.put("/api/v2/sales", List.of(sale(1, 10, hoje), sale(2, 20, hoje.withDayOfYear(1))));
        evo.put("/api/v1/receivables", List.of(Map.of("idReceivable", 21, "idSale", 2, "idBranch", 20, "registrationDate", hoje.withDayOfYear(1) + "T09:00:00")));

        // This route takes no store or dates; it covers every establishment created above.
        assertThat(call(HttpMethod.POST, "/api/integracao/evo/historico-completo", null).getStatusCode().value()).isEqualTo(200);

        assertThat(jdbc.queryForObject("SELECT estabelecimento_id FROM vendas WHERE id = ?", Long.class, 1L)).isEqualTo(centro);
        assertThat(jdbc.queryForObject("SELECT estabelecimento_id FROM vendas WHERE id = ?", Long.class, 2L)).isEqualTo(sul);
        assertThat(jdbc.queryForObject("SELECT venda_id FROM recebiveis WHERE id = ?", Long.class, 21L)).isEqualTo(2L);
    }

    @Test
    void sixHourlySyncTakesTheLastSixDays() throws Exception {
        criarEstabelecimento("Centro", 10L, "evo-token");
        LocalDate hoje = LocalDate.now();
        // Only the sale from five days ago is expected, so the automatic window includes today
        // minus 5 but not today minus 6.
        evo.put("/api/v2/sales", List.of(sale(1, 10, hoje.minusDays(5)), sale(2, 10, hoje.minusDays(6))));
        evo.put("/api/v1/receivables", List.of(Map.of("idReceivable", 11, "idSale", 1, "idBranch", 10, "registrationDate", LocalDateTime.now().toString())));

        // Called directly on the service rather than through an HTTP route.
        evoService.sincronizacaoAutomaticaEvo();

        assertThat(jdbc.queryForList("SELECT id FROM vendas", Long.class)).containsExactly(1L);
        assertThat(jdbc.queryForObject("SELECT venda_id FROM recebiveis WHERE id = ?", Long.class, 11L)).isEqualTo(1L);
    }

    @Test
    void wrongCredentialsStoreNothing() throws Exception {
        // The token differs from "evo-token" used elsewhere; the route still answers 200 but
        // stores nothing, after exactly one EVO request.
        long loja = criarEstabelecimento("Centro", 10L, "token-errado");
        evo.put("/api/v2/sales", List.of(sale(1, 10, LocalDate.parse("2026-11-02"))));

        assertThat(sync("vendas", loja, "2026-11-01", "2026-11-10")).startsWith("200");

        assertThat(count("vendas")).isZero();
        assertThat(evoRequests).hasSize(1);
    }
}
