/*
 * Spring Data JPA repository over Venda entities with Long ids, declaring no queries beyond the
 * inherited ones.
 */
package br.com.selmenia.backend_ufit.repository;

import br.com.selmenia.backend_ufit.model.Venda;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface VendaItemRepository extends JpaRepository<Venda, Long> {}
