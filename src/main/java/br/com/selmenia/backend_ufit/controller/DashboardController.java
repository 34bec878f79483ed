/*
 * Exposes the dashboard queries under /api/dashboard: the summary, the EVO audit, the rows behind
 * a card and a single record's detail. Each handler binds the period and the optional store from
 * the query string and returns whatever DashboardService gives, so every rule about totals and
 * matching lives in that service. inicio and fim are required on the three period routes, and a
 * missing or malformed date fails binding before the service is called.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.dto.DashboardDTO;
import br.com.selmenia.backend_ufit.dto.DashboardEvoDTO;
import br.com.selmenia.backend_ufit.dto.DetalheCardDTO;
import br.com.selmenia.backend_ufit.service.DashboardService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dates arrive as ISO yyyy-MM-dd and both ends are included. Without lojaId every store counts.
 */
@RestController
@RequestMapping("/api/dashboard")
public class DashboardController {

    @Autowired
    private DashboardService dashboardService;

    /**
     * Returns the financial totals and the daily curve for the period.
     */
    @GetMapping("/resumo")
    public ResponseEntity<DashboardDTO> getResumo(
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate inicio,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fim,
            @RequestParam(required = false) Long lojaId) {
        return ResponseEntity.ok(dashboardService.getResumo(inicio, fim, lojaId));
    }

    /**
     * Returns the EVO audit: sales and receivables counted and cross-checked for the period.
     */
    @GetMapping("/evo")
    public ResponseEntity<DashboardEvoDTO> getResumoEvo(
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate inicio,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fim,
            @RequestParam(required = false) Long lojaId) {
        return ResponseEntity.ok(dashboardService.getResumoEvo(inicio, fim, lojaId));
    }

    /**
     * tipoCard is passed through unchecked; an unknown type such as OUTRO comes back as an empty
     * list, not an error.
     */
    @GetMapping("/detalhes")
    public ResponseEntity<List<DetalheCardDTO>> getDetalhesCard(
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate inicio,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fim,
            @RequestParam(required = false) Long lojaId,
            @RequestParam String tipoCard) {
        return ResponseEntity.ok(dashboardService.getDetalhesCard(inicio, fim, lojaId, tipoCard));
    }

    /**
     * An unknown card type or id gives 404.
     */
    @GetMapping("/raio-x")
    public ResponseEntity<Object> getRaioX(@RequestParam String tipoCard, @RequestParam Long id) {
        // The result is typed Object because the kind of record depends on tipoCard, for example a
        // paid receipt for DEBITO or a sale for EVO_VENDAS.
        Object registro = dashboardService.getRaioX(tipoCard, id);
        if (registro == null) {
            // A null from the service becomes 404 with no body.
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(registro);
    }
}
