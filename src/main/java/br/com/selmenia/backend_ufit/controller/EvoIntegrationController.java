/*
 * Maps four POST routes onto EvoIntegrationService. Three of them sync sales, receivables or
 * invoices for one establishment over a date range, and the fourth runs a full history sync with
 * no parameters. The date strings go to the service unparsed, so their accepted format is whatever
 * the service parses.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.service.EvoIntegrationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao/evo")
public class EvoIntegrationController {

    @Autowired
    private EvoIntegrationService evoService;

    @PostMapping("/vendas")
    public ResponseEntity<String> sincronizarVendas(
            @RequestParam Long estabelecimentoId,
            @RequestParam String dataInicio,
            @RequestParam String dataFim) {

        // The 200 answer is built only after this call returns; an exception thrown here is not
        // caught in this controller and surfaces through Spring's default error handling.
        evoService.sincronizarVendasPorPeriodo(estabelecimentoId, dataInicio, dataFim);
        return ResponseEntity.ok("Sincronização de Vendas concluída com sucesso!");
    }

    @PostMapping("/recebiveis")
    public ResponseEntity<String> sincronizarRecebiveis(
            @RequestParam Long estabelecimentoId,
            @RequestParam String dataInicio,
            @RequestParam String dataFim) {

        // Unlike the sales and invoice routes, this one answers 202 rather than 200 once the
        // service call returns.
        evoService.sincronizarRecebiveisPorPeriodo(estabelecimentoId, dataInicio, dataFim);

        // Retorna o status 202 (Accepted): o processamento segue em background
        return ResponseEntity.accepted().body("Sincronização de Recebíveis iniciada em background! Verifique o console do servidor.");
    }

    @PostMapping("/notas-fiscais")
    public ResponseEntity<String> sincronizarNotasFiscais(
            @RequestParam Long estabelecimentoId,
            @RequestParam String dataInicio,
            @RequestParam String dataFim) {

        // Same flow as the sales route: the success text is sent only after the service call
        // completes without throwing.
        evoService.sincronizarNotasFiscaisPorPeriodo(estabelecimentoId, dataInicio, dataFim);
        return ResponseEntity.ok("Sincronização de Notas Fiscais concluída com sucesso!");
    }

    @PostMapping("/historico-completo")
    public ResponseEntity<String> sincronizarTudo() {
        // Takes no establishment or dates, so which establishments and periods are covered is
        // decided wholly by the service.
        evoService.sincronizarHistoricoCompleto();
        return ResponseEntity.ok("Sincronização do Histórico Completo finalizada!");
    }
}
