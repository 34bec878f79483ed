/*
 * JPA entity for a sale in the vendas table, owning its line items and receivables; Lombok
 * generates accessors, equals, hashCode and toString.
 */
package br.com.selmenia.backend_ufit.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@Entity
@Table(name = "vendas")
public class Venda {

    /**
     * No generator is declared, so the id must be set before saving.
     */
    @Id
    private Long id;

    private Long idFilialApi;

    /**
     * Loaded lazily, so reading it outside an open persistence context can fail.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "estabelecimento_id")
    private Estabelecimento estabelecimento;

    private Long idMembroApi;

    private String nomeCliente;
    private String documentoCliente;

    private LocalDateTime dataVenda;
    private String observacoes;

    private Long idFuncionarioVenda;
    private String nomeFuncionarioVenda;

    private String tipoRegistro;

    private Long idVendaRecorrencia;

    private Boolean removida;
    private LocalDateTime dataRemocao;
    private Long idFuncionarioRemocao;

    /**
     * Saving the sale cascades to its items, and removing an item from this list deletes its row.
     */
    @OneToMany(mappedBy = "venda", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<VendaItem> itens = new ArrayList<>();

    @OneToMany(mappedBy = "venda", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<Recebivel> recebiveis = new ArrayList<>();

}
