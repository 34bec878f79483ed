/*
 * Serves invoice queries: all invoices, the invoices of one receivable, and the invoices in a date
 * range optionally narrowed to one store. Each route loads NotaFiscal entities from
 * NotaFiscalRepository and flattens them through converterParaDTO. That helper copies the invoice
 * fields and takes the payer and store names from the linked receivable and its establishment.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.dto.NotaFiscalDTO;
import br.com.selmenia.backend_ufit.model.NotaFiscal;
import br.com.selmenia.backend_ufit.repository.NotaFiscalRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/notas-fiscais")
public class NotaFiscalController {

    @Autowired
    private NotaFiscalRepository repository;

    @GetMapping
    public ResponseEntity<List<NotaFiscalDTO>> listarTodas() {
        List<NotaFiscal> notas = repository.findAll();
        return ResponseEntity.ok(converterParaDTO(notas));
    }

    @GetMapping("/recebivel/{recebivelId}")
    public ResponseEntity<List<NotaFiscalDTO>> buscarPorRecebivel(@PathVariable Long recebivelId) {
        List<NotaFiscal> notas = repository.findByRecebivelId(recebivelId);
        // An empty result gives 404 here, whereas the list and filter routes answer 200 with an
        // empty list.
        if (notas.isEmpty()) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(converterParaDTO(notas));
    }

    @GetMapping("/filtro")
    public ResponseEntity<List<NotaFiscalDTO>> buscarComFiltro(
            @RequestParam String inicio,
            @RequestParam String fim,
            @RequestParam(required = false) Long lojaId) {

        // Both dates must be ISO yyyy-MM-dd; LocalDate.parse throws on any other form and nothing
        // here catches it. The end is moved to 23:59:59, so an inicio and fim naming the same day
        // cover that whole day.
        LocalDateTime dataInicio = LocalDate.parse(inicio).atStartOfDay();
        LocalDateTime dataFim = LocalDate.parse(fim).atTime(23, 59, 59);

        // lojaId stays null when the parameter is omitted and is passed on to the query as null.
        List<NotaFiscal> notas = repository.filtrarPorPeriodoELoja(dataInicio, dataFim, lojaId);

        return ResponseEntity.ok(converterParaDTO(notas));
    }

    // Método auxiliar que junta os dados da nota, do recebível e da loja
    private List<NotaFiscalDTO> converterParaDTO(List<NotaFiscal> notas) {
        return notas.stream().map(n -> {
            NotaFiscalDTO dto = new NotaFiscalDTO();

            // Dados básicos da Nota
            dto.setId(n.getId());
            dto.setNumero(n.getNumero());
            dto.setStatus(n.getStatus());
            dto.setDataEmissao(n.getDataEmissao());
            dto.setLinkPdf(n.getLinkPdf());

            dto.setValorTotal(n.getValorTotal());
            dto.setDescricaoServico(n.getDescricaoServico());

            // Acesso seguro às relações (Evita Null Pointer Exception)
            if (n.getRecebivel() != null) {
                dto.setNomePagador(n.getRecebivel().getNomePagador());

                // A receivable without an establishment keeps its payer name but gets the store
                // placeholder; with no receivable at all, both names fall back to placeholders in
                // the else branch.
                if (n.getRecebivel().getEstabelecimento() != null) {
                    dto.setNomeLoja(n.getRecebivel().getEstabelecimento().getNome());
                } else {
                    dto.setNomeLoja("Loja Não Informada");
                }
            } else {
                dto.setNomePagador("Pagador Não Informado");
                dto.setNomeLoja("Loja Não Informada");
            }

            return dto;
        }).collect(Collectors.toList());
    }
}
