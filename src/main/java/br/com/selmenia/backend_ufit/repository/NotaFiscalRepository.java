/*
 * Finds NotaFiscal records by their linked Recebivel, or by a date window with an optional
 * establishment. The filtered query loads the related Recebivel and Estabelecimento in the same
 * query.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.NotaFiscal;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Notes have String ids, so findById and the other inherited methods take String keys.
 */
@Repository
public interface NotaFiscalRepository extends JpaRepository<NotaFiscal, String> {
    /**
     * Derived query on recebivel.id. It returns an empty list when no note matches.
     */
    List<NotaFiscal> findByRecebivelId(Long recebivelId);

    /**
     * A note with a dataEmissao is filtered on that date. A note without one needs a Recebivel
     * whose dataRegistro falls in the window, so notes with neither are dropped. When lojaId is
     * given, notes without a Recebivel are dropped too.
     */
    @Query("SELECT n FROM NotaFiscal n " +
            "LEFT JOIN FETCH n.recebivel r " +
            "LEFT JOIN FETCH r.estabelecimento e " +
            "WHERE " +
            // Lógica de data "em cascata": usa dataEmissao se houver, senão usa dataRegistro
            "((n.dataEmissao IS NOT NULL AND n.dataEmissao BETWEEN :inicio AND :fim) " +
            "   OR " +
            "   (n.dataEmissao IS NULL AND r IS NOT NULL AND r.dataRegistro BETWEEN :inicio AND :fim)) " +
            "AND (:lojaId IS NULL OR e.id = :lojaId) " +
            "ORDER BY COALESCE(n.dataEmissao, r.dataRegistro) DESC")
    List<NotaFiscal> filtrarPorPeriodoELoja(
            @Param("inicio") LocalDateTime inicio,
            @Param("fim") LocalDateTime fim,
            @Param("lojaId") Long lojaId
    );

}
