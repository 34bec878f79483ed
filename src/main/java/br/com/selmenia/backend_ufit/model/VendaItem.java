/*
 * JPA entity for one line of a sale, stored in venda_itens with a foreign key to its Venda.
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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@Entity
@Table(name = "venda_itens")
// The back-reference to Venda is left out so Venda and its items don't recurse into each other
@ToString(exclude = "venda")
@EqualsAndHashCode(exclude = "venda")
public class VendaItem {

    /**
     * Assigned by the caller, since no generator is declared.
     */
    @Id
    private Long id;

    /**
     * Owning side of Venda.itens: this field writes venda_id, and JsonIgnore stops serialization
     * looping back into the sale.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "venda_id")
    private Venda venda;

    @Column(columnDefinition = "TEXT")
    private String descricao;

    private String nomeItem;
    private Integer quantidade;

    /**
     * Ten digits with two decimals, so values go up to 99999999.99.
     */
    @Column(precision = 10, scale = 2)
    private BigDecimal valorTabela;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorVendido;

    @Column(precision = 10, scale = 2)
    private BigDecimal valorTotal;

}
