/*
 * Maps a JPA entity to the notas_fiscais table holding an issued invoice's number, type, status,
 * access key, PDF link and monetary totals. Each invoice is optionally linked to a receivable.
 */
package br.com.selmenia.backend_ufit.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "notas_fiscais")
public class NotaFiscal {

    /**
     * No generation strategy is declared, so the caller must set this id before persisting.
     */
    @Id
    private String id;

    /**
     * The join column is nullable, so an invoice may exist without a receivable.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "recebivel_id")
    private Recebivel recebivel;

    private String numero;
    private String tipo;
    private String status;
    private LocalDateTime dataEmissao;

    @Column(length = 100)
    private String chaveAcesso;

    @Column(columnDefinition = "TEXT")
    private String linkPdf;

    /**
     * Precision 10 with scale 2 allows up to 99999999.99.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotal;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorIss;

    private String descricaoServico;
}
