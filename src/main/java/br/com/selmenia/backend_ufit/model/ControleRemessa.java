package br.com.selmenia.backend_ufit.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row per day on which remittance files were generated, holding the last sequence used.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "controle_remessas")
public class ControleRemessa {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private LocalDate dataGeracao;
    private Integer sequencial;
}
