/*
 * Plain Spring Data repository for Estabelecimento with Long keys. It adds nothing to the
 * inherited CRUD methods.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.Estabelecimento;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EstabelecimentoRepository extends JpaRepository<Estabelecimento, Long> {
}
