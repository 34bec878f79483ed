package br.com.selmenia.backend_ufit.model;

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

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
 * - bandeira é o tipo de cartão.
 * - produto é o tipo de parcelamento.
 * - valor_bruto_vendas é o valor das vendas, antes de ser descontado o mdr.
 * - valor_desconto_mdr é o valor descontado por conta da taxa.
 * - valor_liquido_vendas é o valor das vendas descontando o mdr.
 * - valor_desconto_antecipacao é o valor descontado do valor_liquido_vendas.
 * - valor_pago é o valor que recebeu na conta.
*/
@Entity
@Table(name = "antecipacoes")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Antecipacao {
    /**
     * The database assigns the id on insert, so leave it null for new rows.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Mapped as NOT NULL, so every row needs a simulation number.
     */
    @Column(name = "numero_simulacao", nullable = false)
    private String numeroSimulacao;

    @Column(name = "data_solicitacao")
    private LocalDate dataSolicitacao;

    @Column(name = "data_pagamento")
    private LocalDate dataPagamento;

    @Column(name = "tipo")
    private String tipo;
    
    @Column(name = "bandeira")
    private String bandeira;
    
    @Column(name = "produto")
    private String produto;
    
    @Column(name = "data_vendas")
    private LocalDate dataVendas;
    
	/**
	 * Money columns allow 10 digits with 2 decimals, so the largest storable amount is
	 * 99,999,999.99.
	 */
	@Column(name = "valor_bruto_vendas", precision = 10, scale = 2)
	private BigDecimal valorBrutoVendas;

	@Column(name = "valor_desconto_mdr", precision = 10, scale = 2)
	private BigDecimal valorDescontoMdr;

	@Column(name = "valor_liquido_vendas", precision = 10, scale = 2)
	private BigDecimal valorLiquidoVendas;

	@Column(name = "valor_desconto_antecipacao", precision = 10, scale = 2)
	private BigDecimal valorDescontoAntecipacao;

	@Column(name = "valor_pago", precision = 10, scale = 2)
	private BigDecimal valorPago;

    /**
     * Many anticipations share one Estabelecimento, and the join column is NOT NULL, so set it
     * before saving.
     */
    @ManyToOne
    @JoinColumn(name = "estabelecimento_id", nullable = false)
    private Estabelecimento estabelecimento;
}
