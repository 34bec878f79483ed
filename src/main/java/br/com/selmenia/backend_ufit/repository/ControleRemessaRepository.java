package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.ControleRemessa;

import java.time.LocalDate;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Optional assumes at most one remessa per dataGeracao. If several rows match, Spring Data throws
 * instead of picking one.
 */
@Repository
public interface ControleRemessaRepository extends JpaRepository<ControleRemessa, Long> {

    /**
     * Busca a remessa gerada para uma data de geração específica.
     */
    Optional<ControleRemessa> findByDataGeracao(LocalDate dataGeracao);

}
