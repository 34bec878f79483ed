package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.EvoSyncControl;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * dataInicio and dataFim are Strings, so they match by exact text. The same date written in
 * another format is not found. Optional expects at most one row for the combination.
 */
@Repository
public interface EvoSyncControlRepository extends JpaRepository<EvoSyncControl, Long> {

    /**
     * Verifica se já existe um registro para uma academia, tipo de sync e período específico.
     */
    Optional<EvoSyncControl> findByEstabelecimentoIdAndTipoAndDataInicioAndDataFim(
            Long estabelecimentoId,
            String tipo,
            String dataInicio,
            String dataFim
    );

}
