package br.com.selmenia.backend_ufit.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where an interrupted EVO sync of one unit, type and period resumes: the skip of the next page.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "evo_sync_control")
public class EvoSyncControl {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long estabelecimentoId;
    private String tipo;
    private String dataInicio;
    private String dataFim;
    private Integer ultimoSkip;
    private LocalDateTime dataUltimaAtualizacao;
}
