/*
 * Totals Antecipacao records for reports over a window of payment dates, either for every
 * establishment or for one. Each query filters dataPagamento with BETWEEN, which includes both
 * ends. A null lojaId means all establishments. The single-value sums return null rather than zero
 * when no row matches, so callers must handle null. Besides the sums, a derived existence query
 * looks up records by numeroSimulacao.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.dto.ResumoDiarioProjection;
import br.com.selmenia.backend_ufit.model.Antecipacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The entity id is a Long, so the inherited findById and deleteById take Long keys.
 */
@Repository
public interface AntecipacaoRepository extends JpaRepository<Antecipacao, Long> {
    
    // Importante: Utilizamos a entidade Antecipacao para verificar duplicidade
    boolean existsByNumeroSimulacao(String numeroSimulacao);

    // Somatório das vendas brutas antecipadas no período
    @Query("SELECT SUM(a.valorBrutoVendas) FROM Antecipacao a " +
           "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId)")
    BigDecimal somarBrutoVendasNoPeriodo(
        @Param("inicio") LocalDate inicio, 
        @Param("fim") LocalDate fim, 
        @Param("lojaId") Long lojaId
    );

    // Somatório das taxas (MDR) no período
    @Query("SELECT SUM(a.valorDescontoMdr) FROM Antecipacao a " +
           "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId)")
    BigDecimal somarMdrNoPeriodo(
        @Param("inicio") LocalDate inicio, 
        @Param("fim") LocalDate fim, 
        @Param("lojaId") Long lojaId
    );

    // Somatório dos descontos de antecipação (juros/deságio) no período
    @Query("SELECT SUM(a.valorDescontoAntecipacao) FROM Antecipacao a " +
           "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId)")
    BigDecimal somarDescontoAntecipacaoNoPeriodo(
        @Param("inicio") LocalDate inicio, 
        @Param("fim") LocalDate fim, 
        @Param("lojaId") Long lojaId
    );
    // Somatório do valor pós recebível (líquido após descontos)
    @Query("SELECT SUM(a.valorLiquidoVendas) FROM Antecipacao a " +
           "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId)")
    BigDecimal somarLiquidoVendasNoPeriodo(
        @Param("inicio") LocalDate inicio,
        @Param("fim") LocalDate fim,
        @Param("lojaId") Long lojaId
    );

    /**
     * Sums valorPago with its sign, so negative entries lower the total: 100 and -30 in the window
     * give 70. somarValoresPagosNegativosNoPeriodo returns only the negative part.
     */
    @Query("SELECT SUM(a.valorPago) FROM Antecipacao a " +
            "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId)")
    BigDecimal somarValorPagoNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Returns one row for each payment date that has matching records, read through the data and
     * valor aliases of ResumoDiarioProjection. Days without records are left out instead of
     * showing zero. Rows come in ascending date order.
     */
    @Query("SELECT a.dataPagamento AS data, SUM(a.valorPago) AS valor FROM Antecipacao a " +
            "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId) " +
            "GROUP BY a.dataPagamento ORDER BY a.dataPagamento ASC")
    List<ResumoDiarioProjection> somarValorPagoDiario(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );

    /**
     * Only rows with valorPago below zero count, so the result is negative or null. For example,
     * -30 and -20 give -50, and a window with no negative rows gives null.
     */
    @Query("SELECT SUM(a.valorPago) FROM Antecipacao a " +
            "WHERE a.dataPagamento BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR a.estabelecimento.id = :lojaId) " +
            "AND a.valorPago < 0")
    BigDecimal somarValoresPagosNegativosNoPeriodo(
            @Param("inicio") LocalDate inicio,
            @Param("fim") LocalDate fim,
            @Param("lojaId") Long lojaId
    );
}
