/*
 * JPA entity for the "recebiveis" table, with Lombok generating accessors, equals, hashCode and
 * toString. Each row links lazily to one Venda and one Estabelecimento through foreign-key
 * columns, and the remaining fields are stored as plain columns.
 */
package br.com.selmenia.backend_ufit.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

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
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "recebiveis")
@Data
// The back-reference to Venda is left out so Venda and its receivables don't recurse into each other
@ToString(exclude = "venda")
@EqualsAndHashCode(exclude = "venda")
public class Recebivel {

    /**
     * No generation strategy is declared, so the id must be set before the entity is persisted.
     */
    @Id
    private Long id;

    /**
     * Excluded from JSON so serializing a Recebivel neither pulls in the lazy Venda nor follows it
     * back to this receivable.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "venda_id")
    private Venda venda;

    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "estabelecimento_id")
    private Estabelecimento estabelecimento;

    private Long idMembroPagadorApi;
    private String nomePagador;
    private String cpfPagador;
    private String descricao;

    private LocalDateTime dataRegistro;
    private LocalDateTime dataVencimento;

    private LocalDateTime dataRecebimento;

    /**
     * Precision 10 with scale 2 allows eight integer digits, so the largest storable amount is
     * 99999999.99.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal valorBruto;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorPago;

    @Column(precision = 10, scale = 2)
    private BigDecimal taxas;

    private Integer parcelaAtual;
    private Integer totalParcelas;

    private String codigoAutorizacao;

    private String nsu;
    private String tid;

    private Integer idStatus;
    private Integer idTipoPagamento;

    private Long idContaBancariaApi;

    private String nomeContaBancaria;
    private String adquirenteCartao;
    private String bandeiraCartao;
}
