/*
 * Maps a JPA entity to the investimentos_unidades table that ties one investor to one
 * establishment with the percentage invested there. Lombok supplies accessors, equals, hashCode,
 * toString and both constructors.
 */
package br.com.selmenia.backend_ufit.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "investimentos_unidades")
public class InvestimentoUnidade {

    /**
     * The database fills this identity column, so id stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded only on access and excluded from JSON, so serializing this entity never emits the
     * investor.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "investidor_id", nullable = false)
    @JsonIgnore
    private Investidor investidor;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "estabelecimento_id", nullable = false)
    private Estabelecimento estabelecimento;

    /**
     * With precision 5 and scale 2, at most three integer digits fit: 100.00 is stored, 1000.00 is
     * not.
     */
    @Column(name = "percentual_investimento", nullable = false, precision = 5, scale = 2)
    private BigDecimal percentualInvestimento; // Representa o percentual investido em uma unidade específica.
}
