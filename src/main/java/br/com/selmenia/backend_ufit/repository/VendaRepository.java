package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.Venda;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * In every query here a null lojaId matches all establishments, and the period bounds are
 * inclusive at both ends. The SUM queries return null, not zero, when no item matches. Their inner
 * join to itens leaves out sales that have no items.
 */
@Repository
public interface VendaRepository extends JpaRepository<Venda, Long> {

    /**
     * Conta o total de vendas em um período, com filtro opcional por estabelecimento.
     */
    @Query("SELECT COUNT(v) FROM Venda v WHERE v.dataVenda BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId)")
    Long countVendasNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Conta o total de vendas que estão SEM recebível no período (possíveis divergências).
     */

    @Query("SELECT COUNT(v) FROM Venda v WHERE v.recebiveis IS EMPTY AND v.dataVenda BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId)")
    Long countVendasSemRecebivel(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Soma o valor TOTAL de todas as vendas em um período, fazendo JOIN com os itens da venda.
     * O cálculo é: sum(item.valorTotal).
     */
    @Query("SELECT SUM(i.valorTotal) FROM Venda v JOIN v.itens i WHERE v.dataVenda BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId)")
    BigDecimal somarValorVendasNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Soma o valor TOTAL de todas as vendas que estão SEM recebível no período.
     * Filtra primeiro as VENDAS (WHERE v.recebiveis IS EMPTY) e depois pega a soma dos seus ITENS.
     */
    @Query("SELECT SUM(i.valorTotal) FROM Venda v JOIN v.itens i WHERE v.recebiveis IS EMPTY AND v.dataVenda BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId)")
    BigDecimal somarValorVendasSemRecebivel(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * Retorna a lista de vendas que estão SEM recebível no período, para a tabela de inconsistências.
     */
    @Query("SELECT v FROM Venda v WHERE v.recebiveis IS EMPTY AND v.dataVenda BETWEEN :inicio AND :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId) ORDER BY v.dataVenda DESC")
    List<Venda> buscarVendasSemRecebivel(LocalDateTime inicio, LocalDateTime fim, Long lojaId);
    
    /**
     * Retorna a lista de vendas no período, com o filtro de estabelecimento.
     */
     @Query("SELECT v FROM Venda v WHERE v.dataVenda BETWEEN :inicio AND :fim " +
            "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId) ORDER BY v.dataVenda DESC")
     List<Venda> buscarVendasNoPeriodo(LocalDateTime inicio, LocalDateTime fim, Long lojaId);

    /**
     * The join yields one row per item, so DISTINCT makes a sale with several differing items
     * count once. For example, three such items still add 1.
     */
    @Query("SELECT COUNT(DISTINCT v) FROM Venda v JOIN v.itens i " +
           "WHERE v.dataVenda >= :inicio AND v.dataVenda <= :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId) " +
           "AND (i.valorTabela <> i.valorVendido)")
    Long countVendasDivergentesTabela(
        @Param("inicio") LocalDateTime inicio, 
        @Param("fim") LocalDateTime fim, 
        @Param("lojaId") Long lojaId
    );

    /**
     * DISTINCT lists each sale once however many of its items differ. No ORDER BY is given, so the
     * order of results is not fixed.
     */
    @Query("SELECT DISTINCT v FROM Venda v JOIN v.itens i " +
           "WHERE v.dataVenda >= :inicio AND v.dataVenda <= :fim " +
           "AND (:lojaId IS NULL OR v.estabelecimento.id = :lojaId) " +
           "AND (i.valorTabela <> i.valorVendido)")
    List<Venda> buscarVendasDivergentesTabela(
        @Param("inicio") LocalDateTime inicio, 
        @Param("fim") LocalDateTime fim, 
        @Param("lojaId") Long lojaId
    );
}
