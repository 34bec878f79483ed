/*
 * Exposes create, list, update and delete routes for establishments backed by
 * EstabelecimentoRepository. Before each save, the EVO user and token go through
 * CryptoService.encrypt. Every entity a route returns has both set to null, so no route sends them
 * back. Updates are partial: only non-null fields in the body overwrite the stored record.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.service.CryptoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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
@RequestMapping("/api/estabelecimentos")
public class EstabelecimentoController {

    @Autowired
    private EstabelecimentoRepository repository;

    @Autowired
    private CryptoService cryptoService;

    @GetMapping
    public List<Estabelecimento> listar() {
        List<Estabelecimento> lista = repository.findAll();
        // Clears the credentials on each loaded entity before serialization, so the list answer
        // never carries them, not even in encrypted form.
        lista.forEach(e -> {
            e.setEvoUser(null);
            e.setEvoToken(null);
        });
        return lista;
    }

    @PostMapping
    public Estabelecimento criar(@RequestBody Estabelecimento estabelecimento) {
        // Only non-blank values are encrypted; a null or blank user or token is saved as sent.
        if (estabelecimento.getEvoUser() != null && !estabelecimento.getEvoUser().isBlank()) {
            estabelecimento.setEvoUser(cryptoService.encrypt(estabelecimento.getEvoUser()));
        }
        if (estabelecimento.getEvoToken() != null && !estabelecimento.getEvoToken().isBlank()) {
            estabelecimento.setEvoToken(cryptoService.encrypt(estabelecimento.getEvoToken()));
        }

        // Credentials are cleared after the save, so the database keeps the encrypted values while
        // the response shows neither.
        Estabelecimento salvo = repository.save(estabelecimento);
        salvo.setEvoUser(null);
        salvo.setEvoToken(null);
        return salvo;
    }

    @PutMapping("/{id}")
    public ResponseEntity<Estabelecimento> atualizar(@PathVariable Long id, @RequestBody Estabelecimento dados) {
        // An unknown id falls through to orElse and gives 404. For example, a body holding only
        // nome changes the name and leaves every other field untouched, including the stored
        // credentials.
        return repository.findById(id).map(est -> {
            if (dados.getNome() != null) est.setNome(dados.getNome());
            if (dados.getDescricao() != null) est.setDescricao(dados.getDescricao());
            if (dados.getEvoIdFilial() != null) est.setEvoIdFilial(dados.getEvoIdFilial());
            if (dados.getNomeBancario() != null) est.setNomeBancario(dados.getNomeBancario());
            if (dados.getCnpj() != null) est.setCnpj(dados.getCnpj());
            if (dados.getCodigoCooperativa() != null) est.setCodigoCooperativa(dados.getCodigoCooperativa());
            if (dados.getCodigoConvenio() != null) est.setCodigoConvenio(dados.getCodigoConvenio());
            if (dados.getAgencia() != null) est.setAgencia(dados.getAgencia());
            if (dados.getConta() != null) est.setConta(dados.getConta());

            // A blank or missing credential keeps the stored encrypted value, so clients can
            // change other fields without resending the user or token.
            if (dados.getEvoUser() != null && !dados.getEvoUser().isBlank()) {
                est.setEvoUser(cryptoService.encrypt(dados.getEvoUser()));
            }
            if (dados.getEvoToken() != null && !dados.getEvoToken().isBlank()) {
                est.setEvoToken(cryptoService.encrypt(dados.getEvoToken()));
            }

            Estabelecimento salvo = repository.save(est);
            salvo.setEvoUser(null);
            salvo.setEvoToken(null);
            return ResponseEntity.ok(salvo);
        }).orElse(ResponseEntity.notFound().build());
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> excluir(@PathVariable Long id) {
        // Returns 200 with an empty body when the record existed, 404 otherwise.
        if (repository.existsById(id)) {
            repository.deleteById(id);
            return ResponseEntity.ok().build();
        }
        return ResponseEntity.notFound().build();
    }
}
