/*
 * Checks the read-only queries on data written straight into the tables with JDBC, without going
 * through the imports. The helpers insert paid receipts, anticipations, EVO sales with one item
 * each, receivables and invoices, with explicit ids where later requests look them up. Each test
 * first creates two stores, Centro and Sul, and then asks the dashboard or the invoice routes for
 * totals, audit counts, card rows and single records, with or without a store filter. The expected
 * figures follow from the inserted amounts, and the traces below show where each one comes from.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import com.fasterxml.jackson.databind.JsonNode;

class ConsultasTest extends ApiTestBase {

    private long centro;
    private long sul;

    private void recebimento(long loja, String pedido, String dia, String tipo, String produto, int bruto, int mdr) {
        // codigo_pagamento is PG- plus the order code, and liquido_venda is bruto minus mdr, so D1
        // with 1000 and 15 stores 985.
        jdbc.update("INSERT INTO recebimentos_pagos (estabelecimento_id, codigo_pagamento, codigo_pedido, data_pagamento,"
                + " tipo_pagamento, produto, bruto_parcela, desconto_mdr, liquido_venda) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                loja, "PG-" + pedido, pedido, LocalDate.parse(dia), tipo, produto, bruto, mdr, bruto - mdr);
    }

    private void antecipacao(String simulacao, String dia, int bruto, int mdr, int desconto, int pago) {
        // Anticipations always belong to Centro.
        jdbc.update("INSERT INTO antecipacoes (estabelecimento_id, numero_simulacao, data_pagamento, valor_bruto_vendas,"
                + " valor_desconto_mdr, valor_desconto_antecipacao, valor_pago) VALUES (?, ?, ?, ?, ?, ?, ?)",
                centro, simulacao, LocalDate.parse(dia), bruto, mdr, desconto, pago);
    }

    private void venda(long id, long loja, int valorTabela, int valorVendido) {
        // Every sale has the same date and time and one item with id ten times the sale id and
        // quantity 1; valor_total equals the sold value, and valor_tabela can differ from it.
        jdbc.update("INSERT INTO vendas (id, estabelecimento_id, data_venda, nome_cliente, tipo_registro, removida) VALUES (?, ?, ?, ?, ?, ?)",
                id, loja, LocalDateTime.parse("2026-12-02T10:00:00"), "Cliente " + id, "new", false);
        jdbc.update("INSERT INTO venda_itens (id, venda_id, nome_item, quantidade, valor_tabela, valor_vendido, valor_total)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", id * 10, id, "Plano " + id, 1, valorTabela, valorVendido, valorVendido);
    }

    private void recebivel(long id, Long venda, long loja, int bruto, int taxas, String conta) {
        // valor_pago is bruto minus taxas; a null venda makes a receivable that is linked to no
        // sale.
        jdbc.update("INSERT INTO recebiveis (id, venda_id, estabelecimento_id, data_registro, valor_bruto, valor_pago, taxas,"
                + " nome_conta_bancaria) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                id, venda, loja, LocalDateTime.parse("2026-12-02T10:05:00"), bruto, bruto - taxas, taxas, conta);
    }

    private JsonNode get(String url) throws Exception {
        return body(call(HttpMethod.GET, url, null));
    }

    /**
     * Two stores with different EVO branches; their ids are kept for the store filters and for the
     * unidade text.
     */
    private void lojas() throws Exception {
        centro = criarEstabelecimento("Centro", 10L, "segredo-centro");
        sul = criarEstabelecimento("Sul", 20L, "t");
    }

    @Test
    void financialSummaryAddsTheStoreRowsAndBuildsTheDailyCurve() throws Exception {
        // Centro has a debit of 1000 with 15 MDR, a credit of 500 with 10 MDR paid through the
        // anticipation S1 for 485, and a rent of -80 on day 3; Sul has a debit of 300.
        lojas();
        recebimento(centro, "D1", "2026-12-02", "Pagamento normal", "Débito", 1000, 15);
        recebimento(centro, "C1", "2026-12-02", "Antecipação Automática", "Crédito à vista", 500, 10);
        recebimento(centro, "A1", "2026-12-03", "Pagamento normal", "Cobrança de aluguel", -80, 0);
        recebimento(sul, "D2", "2026-12-02", "Pagamento normal", "Débito", 300, 5);
        antecipacao("S1", "2026-12-02", 500, 10, 5, 485);
        String url = "/api/dashboard/resumo?inicio=2026-12-01&fim=2026-12-03&lojaId=" + centro;

        JsonNode resumo = get(url);
        // 1500 is the debit plus the credit, without the rent.
        assertThat(resumo.get("totalRecebido").decimalValue()).isEqualByComparingTo("1500");
        assertThat(resumo.get("totalDebito").decimalValue()).isEqualByComparingTo("1000");
        assertThat(resumo.get("totalCreditoAVista").decimalValue()).isEqualByComparingTo("500");
        assertThat(resumo.get("totalAluguel").decimalValue()).isEqualByComparingTo("80");
        assertThat(resumo.get("totalMdrAntecipacao").decimalValue()).isEqualByComparingTo("25");
        assertThat(resumo.get("validacaoOk").asBoolean()).isTrue();
        assertThat(resumo.get("validacaoMdrOk").asBoolean()).isTrue();
        assertThat(resumo.get("totalLiquidoCredito").decimalValue()).isEqualByComparingTo("485");
        // 1470 matches the debit net of 985 plus the 485 paid by S1, and 1390 is that less the 80
        // rent.
        assertThat(resumo.get("totalEntradasLiquidas").decimalValue()).isEqualByComparingTo("1470");
        assertThat(resumo.get("totalLiquidoAntecipacao").decimalValue()).isEqualByComparingTo("1390");
        assertThat(resumo.get("totalDescontos").decimalValue()).isEqualByComparingTo("110");
        JsonNode curva = resumo.get("evolucaoDiaria");
        // The range 1 to 3 December gives three points, the empty first day included; index 1 is 2
        // December and index 2 is 3 December.
        assertThat(curva).hasSize(3);
        assertThat(curva.get(1).get("valorBruto").decimalValue()).isEqualByComparingTo("1500");
        assertThat(curva.get(1).get("valorLiquido").decimalValue()).isEqualByComparingTo("1470");
        assertThat(curva.get(2).get("valorLiquido").decimalValue()).isEqualByComparingTo("-80");

        // Without lojaId, Sul's 300 joins Centro's 1000.
        assertThat(get(url.replace("&lojaId=" + centro, "")).get("totalDebito").decimalValue()).isEqualByComparingTo("1300");

        // negative anticipation payments that cover the rent keep it out of the curve
        antecipacao("S2", "2026-12-03", 0, 0, 0, -100);
        // The day becomes -100, not -80 plus -100, so the rent is no longer counted on its own.
        assertThat(get(url).get("evolucaoDiaria").get(2).get("valorLiquido").decimalValue()).isEqualByComparingTo("-100");
    }

    @Test
    void evoAuditCountsUnlinkedSalesAndReceivables() throws Exception {
        // Centro has sale 1 (table price 100, sold for 90) linked to receivable 11 with 3 in fees,
        // sale 2 for 50 with no receivable, and receivable 12 of 40 with no sale; Sul's sale and
        // receivable are linked and agree.
        lojas();
        venda(1, centro, 100, 90);
        recebivel(11, 1L, centro, 90, 3, "Stone");
        venda(2, centro, 50, 50);
        recebivel(12, null, centro, 40, 0, null);
        venda(3, sul, 70, 70);
        recebivel(13, 3L, sul, 70, 2, "Rede");

        JsonNode audit = get("/api/dashboard/evo?inicio=2026-12-01&fim=2026-12-31&lojaId=" + centro);
        // Both Centro sales are counted; sale 2 has no receivable, receivable 12 has no sale, and
        // sale 1 was sold below its table price.
        assertThat(audit.get("totalVendas").asLong()).isEqualTo(2);
        assertThat(audit.get("vendasSemRecebivel").asLong()).isEqualTo(1);
        assertThat(audit.get("recebiveisSemVenda").asLong()).isEqualTo(1);
        assertThat(audit.get("vendasDivergentesTabela").asLong()).isEqualTo(1);
        // 140 is the sum of the sold values 90 and 50, and 130 is the sum of the receivables 90
        // and 40.
        assertThat(audit.get("valorTotalVendas").decimalValue()).isEqualByComparingTo("140");
        assertThat(audit.get("valorTotalRecebiveis").decimalValue()).isEqualByComparingTo("130");
        assertThat(audit.get("valorTotalTaxas").decimalValue()).isEqualByComparingTo("3");
        assertThat(audit.get("valorVendasSemRecebivel").decimalValue()).isEqualByComparingTo("50");
        assertThat(audit.get("valorRecebiveisSemVendaBruto").decimalValue()).isEqualByComparingTo("40");
        assertThat(audit.get("divergencia").asBoolean()).isTrue();
        assertThat(audit.get("mensagemStatus").asText()).startsWith("Atenção");

        // Sul's sale 3 is sold at table price and linked to receivable 13, so no divergence is
        // reported.
        JsonNode integro = get("/api/dashboard/evo?inicio=2026-12-01&fim=2026-12-31&lojaId=" + sul);
        assertThat(integro.get("divergencia").asBoolean()).isFalse();
        assertThat(integro.get("mensagemStatus").asText()).startsWith("Auditoria concluída");
    }

    @Test
    void cardRowsAndRaioXShowTheRecordsBehindACard() throws Exception {
        // Sale 1 differs from its table price and sale 2 does not; no store filter is sent, so
        // both stores' rows count.
        lojas();
        recebimento(centro, "D1", "2026-12-02", "Pagamento normal", "Débito", 1000, 15);
        recebimento(centro, "C1", "2026-12-02", "Pagamento normal", "Crédito à vista", 500, 10);
        venda(1, centro, 100, 90);
        venda(2, centro, 50, 50);
        String periodo = "/api/dashboard/detalhes?inicio=2026-12-01&fim=2026-12-31&tipoCard=";

        JsonNode debito = get(periodo + "DEBITO");
        assertThat(debito).hasSize(1);
        assertThat(debito.get(0).get("valorBruto").decimalValue()).isEqualByComparingTo("1000");
        // The unidade field is the store id, a hyphen and the name.
        assertThat(debito.get(0).get("unidade").asText()).isEqualTo(centro + " - Centro");
        JsonNode divergentes = get(periodo + "EVO_VENDAS_DIVERGENTES");
        assertThat(divergentes).hasSize(1);
        assertThat(divergentes.get(0).get("idRegistro").asLong()).isEqualTo(1);
        assertThat(divergentes.get(0).get("valorTabela").decimalValue()).isEqualByComparingTo("100");
        // For this card, valorBruto holds the sold value 90, next to the table price 100.
        assertThat(divergentes.get(0).get("valorBruto").decimalValue()).isEqualByComparingTo("90");
        assertThat(get(periodo + "OUTRO")).isEmpty();

        // The idRegistro from a card row is the id that raio-x expects for the same card type.
        JsonNode pago = get("/api/dashboard/raio-x?tipoCard=DEBITO&id=" + debito.get(0).get("idRegistro").asLong());
        assertThat(pago.get("codigoPedido").asText()).isEqualTo("D1");
        var venda = call(HttpMethod.GET, "/api/dashboard/raio-x?tipoCard=EVO_VENDAS&id=1", null);
        assertThat(venda.getStatusCode().value()).isEqualTo(200);
        assertThat(body(venda).get("estabelecimento").get("nome").asText()).isEqualTo("Centro");
        assertThat(body(venda).get("itens").get(0).get("valorTabela").decimalValue()).isEqualByComparingTo("100");
        // The sale comes with its store and items nested, and the store's write-only token does
        // not appear in the JSON.
        assertThat(venda.getBody()).doesNotContain("evoToken");
    }

    @Test
    void invoicesAreFoundByPeriodStoreAndReceivable() throws Exception {
        // Receivable 11 belongs to Centro and 13 to Sul; invoice NF-3 has no receivable.
        lojas();
        recebivel(11, null, centro, 90, 3, "Stone");
        recebivel(13, null, sul, 70, 2, "Rede");
        String nota = "INSERT INTO notas_fiscais (id, recebivel_id, numero, data_emissao, valor_total) VALUES (?, ?, ?, ?, ?)";
        jdbc.update(nota, "NF-1", 11L, "1", LocalDateTime.parse("2026-12-05T08:00:00"), new BigDecimal("90"));
        jdbc.update(nota, "NF-2", 13L, "2", LocalDateTime.parse("2026-12-06T08:00:00"), new BigDecimal("70"));
        jdbc.update(nota, "NF-3", null, "3", LocalDateTime.parse("2026-12-31T20:00:00"), new BigDecimal("10"));

        assertThat(get("/api/notas-fiscais")).hasSize(3);
        JsonNode todas = get("/api/notas-fiscais/filtro?inicio=2026-12-01&fim=2026-12-31");
        // NF-3 is issued at 20:00 on the end date and still counts, so the whole last day is
        // included.
        assertThat(todas).hasSize(3);
        // NF-3, the latest issue, comes first, and with no receivable it has no store, so its name
        // is the fixed fallback.
        assertThat(todas.get(0).get("nomeLoja").asText()).isEqualTo("Loja Não Informada");
        JsonNode doCentro = get("/api/notas-fiscais/filtro?inicio=2026-12-01&fim=2026-12-31&lojaId=" + centro);
        // The store filter goes through the invoice's receivable, which leaves only NF-1 for
        // Centro.
        assertThat(doCentro).hasSize(1);
        assertThat(doCentro.get(0).get("nomeLoja").asText()).isEqualTo("Centro");
        assertThat(get("/api/notas-fiscais/recebivel/13").get(0).get("id").asText()).isEqualTo("NF-2");
        // A receivable with no invoices answers 404.
        assertThat(call(HttpMethod.GET, "/api/notas-fiscais/recebivel/999", null).getStatusCode().value()).isEqualTo(404);
    }
}
