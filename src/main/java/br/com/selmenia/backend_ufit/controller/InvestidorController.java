/*
 * Passes each investor CRUD request straight to InvestidorService and wraps the returned
 * InvestidorDTO in a status. Reads and updates answer 200, creation answers 201 and deletion
 * answers 204. No mapping or validation happens here, so a missing id or an invalid body is
 * handled by whatever the service throws.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.dto.InvestidorDTO;
import br.com.selmenia.backend_ufit.service.InvestidorService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/investidores")
public class InvestidorController {

    @Autowired
    private InvestidorService investidorService;

    /**
     * GET /api/investidores
     * Lista todos os investidores cadastrados.
     */
    @GetMapping
    public ResponseEntity<List<InvestidorDTO>> listarTodos() {
        // The service's list is returned as given; an empty list still answers 200.
        return ResponseEntity.ok(investidorService.listarTodos());
    }

    /**
     * GET /api/investidores/{id}
     * Busca um investidor específico pelo seu ID.
     */
    @GetMapping("/{id}")
    public ResponseEntity<InvestidorDTO> buscarPorId(@PathVariable Long id) {
        // The service result is wrapped as is; this method adds no not-found handling of its own.
        return ResponseEntity.ok(investidorService.buscarPorId(id));
    }

    /**
     * POST /api/investidores
     * Cria um novo investidor.
     */
    @PostMapping
    public ResponseEntity<InvestidorDTO> criar(@RequestBody InvestidorDTO dto) {
        InvestidorDTO novoInvestidor = investidorService.salvar(dto);
        // Answers 201 with the saved DTO but sets no Location header.
        return ResponseEntity.status(HttpStatus.CREATED).body(novoInvestidor);
    }

    /**
     * PUT /api/investidores/{id}
     * Atualiza os dados de um investidor existente.
     */
    @PutMapping("/{id}")
    public ResponseEntity<InvestidorDTO> atualizar(@PathVariable Long id, @RequestBody InvestidorDTO dto) {
        // The path id and the body are handed over separately; which record is changed and how the
        // DTO's own fields are applied is decided by the service.
        InvestidorDTO investidorAtualizado = investidorService.atualizar(id, dto);
        return ResponseEntity.ok(investidorAtualizado);
    }

    /**
     * DELETE /api/investidores/{id}
     * Exclui um investidor.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletar(@PathVariable Long id) {
        // Deletion returns no value, so success is reported as 204 as soon as the service call
        // completes without throwing.
        investidorService.deletar(id);
        return ResponseEntity.noContent().build(); // Retorna status 204 (Sem Conteúdo)
    }
}
