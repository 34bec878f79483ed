/*
 * Counts, sums, groups by account and lists Recebivel rows whose dataRegistro falls in a datetime
 * window, which BETWEEN treats as inclusive at both ends, optionally for one establishment. Most
 * measures come twice: once over all rows and once over rows with no linked venda. No parameter
 * has @Param, so binding by name depends on compiled parameter names.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.dto.ResumoPlataformaDTO;
import br.com.selmenia.backend_ufit.model.Recebivel;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RecebivelRepository extends JpaRepository<Recebivel, Long> {

    // Conta os recebíveis de uma loja em um determinado período
    @Query("SELECT COUNT(r) FROM Recebivel r WHERE r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    Long countRecebiveisNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * COUNT returns 0, not null, when nothing matches, unlike the SUM queries below.
     */
    @Query("SELECT COUNT(r) FROM Recebivel r WHERE r.venda IS NULL AND r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    Long countRecebiveisSemVenda(LocalDateTime inicio, LocalDateTime fim, Long lojaId);


    /**
     * The window is a LocalDateTime, so a fim set at midnight leaves out later times on that day.
     * Passing the end of the day covers the whole day.
     */
    @Query("SELECT SUM(r.valorBruto) FROM Recebivel r WHERE r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarValorBrutoNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    @Query("SELECT SUM(r.valorPago) FROM Recebivel r WHERE r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarValorPagoNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    @Query("SELECT SUM(r.taxas) FROM Recebivel r WHERE r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarTaxasNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Sums valorBruto only for rows whose venda is null. Like the other sums, it returns null when
     * no row matches.
     */
    @Query("SELECT SUM(r.valorBruto) FROM Recebivel r WHERE r.venda IS NULL AND r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarValorRecebiveisSemVendaBruto(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    @Query("SELECT SUM(r.valorPago) FROM Recebivel r WHERE r.venda IS NULL AND r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarValorRecebiveisSemVendaLiquido(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    @Query("SELECT SUM(r.taxas) FROM Recebivel r WHERE r.venda IS NULL AND r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId)")
    BigDecimal somarValorRecebiveisSemVendaTaxas(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Builds one ResumoPlataformaDTO per distinct nomeContaBancaria through its four-argument
     * constructor. Rows with a null account are grouped under 'Outros/Não Informado'. A sum in a
     * group is null if every value in that group is null.
     */
    @Query("SELECT new br.com.selmenia.backend_ufit.dto.ResumoPlataformaDTO(COALESCE(r.nomeContaBancaria, 'Outros/Não Informado'), SUM(r.valorBruto), SUM(r.valorPago), SUM(r.taxas)) FROM Recebivel r WHERE r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) GROUP BY r.nomeContaBancaria")
    List<ResumoPlataformaDTO> agruparPorPlataforma(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    // Para a lista detalhada de recebíveis sem venda
    @Query("SELECT r FROM Recebivel r WHERE r.venda IS NULL AND r.dataRegistro BETWEEN :inicio AND :fim AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) ORDER BY r.dataRegistro DESC")
    List<Recebivel> buscarRecebiveisSemVenda(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Lists every Recebivel in the window, newest registration first. Unlike
     * buscarRecebiveisSemVenda, it keeps rows that already have a venda.
     */
    @Query("SELECT r FROM Recebivel r " +
            "WHERE r.dataRegistro BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR r.estabelecimento.id = :lojaId) " +
            "ORDER BY r.dataRegistro DESC")
    List<Recebivel> buscarRecebiveisNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

}
