/*
 * JPA entity for one row of the recebimentos_pagos table, holding a payment record's dates, card
 * and bank fields and monetary amounts, tied to the Estabelecimento it belongs to. Lombok
 * generates the accessors and both constructors, and JPA needs the no-argument one.
 */
package br.com.selmenia.backend_ufit.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Table(name = "recebimentos_pagos")
public class RecebimentoPago {

    /**
     * With IDENTITY the database assigns the id on insert, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required, but unlike codigoPedido it is not marked unique.
     */
    @Column(name = "codigo_pagamento", nullable = false)
    private String codigoPagamento;

    @Column(name = "data_pagamento")
    private LocalDate dataPagamento;

    @Column(name = "tipo_pagamento")
    private String tipoPagamento;

    @Column(name = "data_venda")
    private LocalDate dataVenda;

    @Column(name = "hora_venda")
    private LocalTime horaVenda;

    @Column(name = "numero_estabelecimento")
    private String numeroEstabelecimento;

    @Column(name = "nome_estabelecimento")
    private String nomeEstabelecimento;

    @Column(name = "codigo_autorizacao")
    private String codigoAutorizacao;

    @Column(name = "comprovante_venda")
    private String comprovanteVenda;

    /**
     * A schema generated from this mapping rejects a second row with the same order code, or a row
     * without one.
     */
    @Column(name = "codigo_pedido", unique = true, nullable = false)
    private String codigoPedido;

    @Column(name = "canal")
    private String canal;

    @Column(name = "numero_terminal")
    private String numeroTerminal;

    @Column(name = "produto")
    private String produto;

    /**
     * Installments are kept as text, not as a number.
     */
    @Column(name = "parcelas")
    private String parcelas;

    @Column(name = "tipo_transacao")
    private String tipoTransacao;

    @Column(name = "bandeira")
    private String bandeira;

    @Column(name = "status_venda")
    private String statusVenda;

    /**
     * Precision 10 with scale 2 allows at most 8 integer digits, for example 12345678.90, and the
     * same applies to the other three amounts.
     */
    @Column(name = "valor_bruto", precision = 10, scale = 2)
    private BigDecimal valorBruto;

    @Column(name = "bruto_parcela", precision = 10, scale = 2)
    private BigDecimal brutoParcela;

    @Column(name = "desconto_mdr", precision = 10, scale = 2)
    private BigDecimal descontoMdr;

    @Column(name = "liquido_venda", precision = 10, scale = 2)
    private BigDecimal liquidoVenda;

    @Column(name = "numero_cartao")
    private String numeroCartao;

    @Column(name = "tipo_cartao")
    private String tipoCartao;

    @Column(name = "banco")
    private String banco;

    @Column(name = "agencia")
    private String agencia;

    @Column(name = "conta")
    private String conta;

    /**
     * Excluded from JSON output, and the join column is non-null, so an establishment must be set
     * before saving.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "estabelecimento_id", nullable = false)
    private Estabelecimento estabelecimento;
}
