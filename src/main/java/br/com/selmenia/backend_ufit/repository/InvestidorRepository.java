package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.Investidor;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositório para gerenciamento dos perfis de Investidores.
 */
@Repository
public interface InvestidorRepository extends JpaRepository<Investidor, Long> {
    // Herda automaticamente métodos de busca como findById, findAll, save, etc.
}
