/*
 * Computes totals, daily series and detail lists of RecebimentoPago rows over a window of payment
 * dates, where a null lojaId means all establishments. Rows are sorted into debit,
 * shop-installment credit, cash credit and rent-charge categories by text patterns on produto. A
 * pattern on tipoPagamento marks automatic anticipation. The patterns use UPPER with % wildcards
 * at the accented letters, so accented and plain spellings both match. The same patterns repeat
 * across totals, daily series and detail lists, so changing a category means editing every query
 * that uses it. The scalar sums return null when nothing matches.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.dto.ResumoDiarioProjection;
import br.com.selmenia.backend_ufit.model.RecebimentoPago;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The category filters are not exclusive. A produto that matches both the debit pattern and a
 * credit pattern is counted in both totals.
 */
@Repository
public interface RecebimentoPagoRepository extends JpaRepository<RecebimentoPago, Long> {

    /**
     * Derived existence query that returns true when at least one row has exactly this
     * codigoPedido.
     */
    boolean existsByCodigoPedido(String codigoPedido);

    // Soma o TOTAL BRUTO de todas as vendas, exceto cobranças de aluguel
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) NOT LIKE 'COBRAN%A DE ALUGUEL%'")
    BigDecimal somarTotalNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o TOTAL BRUTO SOMENTE de produtos com "DEBITO"
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE '%D%BITO%'")
    BigDecimal somarTotalDebitoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o TOTAL BRUTO SOMENTE de produtos com "PARCELADO LOJISTA" ou "CRÉDITO À VISTA"
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%')")
    BigDecimal somarTotalCreditoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o TOTAL BRUTO SOMENTE de produtos com "CRÉDITO VISTA" ou "CRÉDITO À VISTA"
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE '%CR%DITO %VISTA%'")
    BigDecimal somarCreditoAVistaNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o TOTAL BRUTO SOMENTE de produtos com "PARCELADO LOJISTA"
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE '%PARCELADO LOJISTA%'")
    BigDecimal somarParceladoLojistaNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o MDR TOTAL (Débito, Crédito, etc) no período
    @Query("SELECT SUM(r.descontoMdr) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%D%BITO%' " +
            "     OR UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' " +
            "     OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%')")
    BigDecimal somarMdrTotalNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o MDR SOMENTE de produtos com "DEBITO"
    @Query("SELECT SUM(r.descontoMdr) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE '%D%BITO%'")
    BigDecimal somarMdrDebitoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o MDR SOMENTE de produtos com "PARCELADO LOJISTA" ou "CRÉDITO À VISTA"
    @Query("SELECT SUM(r.descontoMdr) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%')")
    BigDecimal somarMdrCreditoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // Soma o LÍQUIDO (Entrada em Conta) SOMENTE de produtos com "DEBITO"
    @Query("SELECT SUM(r.liquidoVenda) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE '%D%BITO%'")
    BigDecimal somarLiquidoDebitoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Sums the net amount for debit and both credit categories, skipping rows whose tipoPagamento
     * matches the automatic-anticipation pattern. NOT LIKE on a null tipoPagamento is unknown, so
     * rows without a tipoPagamento are skipped as well. Example: debit net 90 and credit net 200
     * paid normally, plus 150 anticipated, gives 290.
     */
    @Query("SELECT SUM(r.liquidoVenda) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%D%BITO%' " +
            "     OR UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' " +
            "     OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%') " +
            // REGRA: Ignora qualquer pagamento que seja Antecipação Automática
            "AND UPPER(r.tipoPagamento) NOT LIKE 'ANTECIPA%O% AUTOM%TICA%'")
    BigDecimal somarLiquidoNaoAntecipadoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );


    /**
     * Compares tipoPagamento as exact text, including case and accents. The MDR query for the same
     * category uses the uppercase wildcard pattern instead, so a value stored as 'ANTECIPACAO
     * AUTOMATICA' counts there but not here. This query sums brutoParcela for any produto.
     */
    @Query("SELECT SUM(r.brutoParcela) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND r.tipoPagamento = 'Antecipação Automática'")
    BigDecimal somarAntecipacoesNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Uppercases tipoPagamento and matches it against a wildcard pattern, so accented, unaccented
     * and differently cased spellings all qualify. No produto filter applies.
     */
    @Query("SELECT SUM(r.descontoMdr) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.tipoPagamento) LIKE 'ANTECIPA%O% AUTOM%TICA%'")
    BigDecimal somarMdrAntecipacoesNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * ABS makes each rent charge count as positive, whatever its stored sign: entries of -100 and
     * -50 give 150. The pattern is anchored at the start, so produto must begin with the
     * rent-charge text. This is the same set of rows that somarTotalNoPeriodo leaves out.
     */
    @Query("SELECT SUM(ABS(r.brutoParcela)) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE 'COBRAN%A DE ALUGUEL%'")
    BigDecimal somarTotalAluguelNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Sums the net amount for the two credit categories only. Unlike
     * somarLiquidoNaoAntecipadoNoPeriodo, it keeps rows that were anticipated automatically, so
     * the two credit figures can differ.
     */
    @Query("SELECT SUM(r.liquidoVenda) FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%')")
    BigDecimal somarLiquidoCreditoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // ================== MÉTODOS PARA GRÁFICOS DIÁRIOS ==================

    @Query("SELECT r.dataPagamento AS data, SUM(r.brutoParcela) AS valor FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) NOT LIKE 'COBRAN%A DE ALUGUEL%' " +
            "GROUP BY r.dataPagamento ORDER BY r.dataPagamento ASC")
    List<ResumoDiarioProjection> somarBrutoDiarioNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Daily version of somarLiquidoNaoAntecipadoNoPeriodo with the same produto and tipoPagamento
     * filters. Dates with no qualifying rows are missing from the list instead of showing zero.
     */
    @Query("SELECT r.dataPagamento AS data, SUM(r.liquidoVenda) AS valor FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND (UPPER(r.produto) LIKE '%D%BITO%' OR UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%') " +
            "AND UPPER(r.tipoPagamento) NOT LIKE 'ANTECIPA%O% AUTOM%TICA%' " +
            "GROUP BY r.dataPagamento ORDER BY r.dataPagamento ASC")
    List<ResumoDiarioProjection> somarLiquidoNaoAntecipadoDiario(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Daily version of somarTotalAluguelNoPeriodo. It also sums absolute values and returns one
     * row per date in ascending order.
     */
    @Query("SELECT r.dataPagamento AS data, SUM(ABS(r.brutoParcela)) AS valor FROM RecebimentoPago r " +
            "WHERE r.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "AND UPPER(r.produto) LIKE 'COBRAN%A DE ALUGUEL%' " +
            "GROUP BY r.dataPagamento ORDER BY r.dataPagamento ASC")
    List<ResumoDiarioProjection> somarAluguelDiario(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    // ================== MÉTODOS PARA BUSCAR VENDAS DETALHADAS ==================

    @Query("SELECT r FROM RecebimentoPago r WHERE r.dataPagamento BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) AND UPPER(r.produto) LIKE '%D%BITO%' ORDER BY r.dataPagamento DESC")
    List<RecebimentoPago> buscarDetalhesDebito(LocalDate inicio, LocalDate fim, Long lojaId);

    @Query("SELECT r FROM RecebimentoPago r WHERE r.dataPagamento BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) AND (UPPER(r.produto) LIKE '%PARCELADO LOJISTA%' OR UPPER(r.produto) LIKE '%CR%DITO %VISTA%') ORDER BY r.dataPagamento DESC")
    List<RecebimentoPago> buscarDetalhesCredito(LocalDate inicio, LocalDate fim, Long lojaId);

    /**
     * Uses the same exact tipoPagamento comparison as somarAntecipacoesNoPeriodo, so the
     * brutoParcela values of the listed rows add up to that total.
     */
    @Query("SELECT r FROM RecebimentoPago r WHERE r.dataPagamento BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) AND r.tipoPagamento = 'Antecipação Automática' ORDER BY r.dataPagamento DESC")
    List<RecebimentoPago> buscarDetalhesAntecipacao(LocalDate inicio, LocalDate fim, Long lojaId);

    /**
     * Uses the same anchored rent pattern as the rent sums, but returns raw rows with brutoParcela
     * in its stored sign. A caller who adds these values gets the signed total, not the absolute
     * total from somarTotalAluguelNoPeriodo.
     */
    @Query("SELECT r FROM RecebimentoPago r WHERE r.dataPagamento BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) AND UPPER(r.produto) LIKE 'COBRAN%A DE ALUGUEL%' ORDER BY r.dataPagamento DESC")
    List<RecebimentoPago> buscarDetalhesAluguel(LocalDate inicio, LocalDate fim, Long lojaId);
}
