/*
 * Static helpers that format values into fixed-width text fields. Text is right-padded with
 * spaces, and numbers are left-padded with zeros and cut to the field width. Money, dates and
 * times are formatted through these, and typed payment lines are rearranged into a 44-digit code.
 */
package br.com.selmenia.backend_ufit.utils;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class CnabUtils {

    // Preenche com espaços à DIREITA
    public static String padRight(String texto, int tamanho) {
        // Null is treated as empty, so the result is all spaces. The decomposition below then
        // strips accents, so "Ação" padded to 6 gives "Acao  ".
        if (texto == null) texto = "";
        
        // Normaliza o texto para converter acentos em caracteres padrão (ex: Á -> A)
        texto = Normalizer.normalize(texto, Normalizer.Form.NFD)
                                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        // Longer text keeps its leftmost characters, so the result always has exactly tamanho
        // characters.
        if (texto.length() > tamanho) {
            return texto.substring(0, tamanho);
        }
        return String.format("%-" + tamanho + "s", texto);
    }

    // Preenche com zeros à ESQUERDA
    public static String padLeft(String texto, int tamanho) {
        if (texto == null) texto = "";
        // Non-digits are removed first, so "12-3" padded to 5 becomes "00123".
        texto = texto.replaceAll("[^0-9]", ""); // Garante que só tenha números
        
        if (texto.length() > tamanho) {
            // Keeps the rightmost digits, so "1234567" at width 4 gives "4567".
            return texto.substring(texto.length() - tamanho); // Se for maior, corta os da esquerda
        }
        return String.format("%" + tamanho + "s", texto).replace(' ', '0');
    }

    // Formata dinheiro (Ex: 150.50 -> 15050) com zeros à esquerda
    public static String formatarValor(BigDecimal valor, int tamanho) {
        if (valor == null) valor = BigDecimal.ZERO;
        // The amount is scaled to cents, and longValue drops any further fraction. So 150.50
        // becomes 15050, and 1.239 becomes 123.
        String valorStr = String.valueOf(valor.multiply(new BigDecimal("100")).longValue());
        return padLeft(valorStr, tamanho);
    }

    public static String formatarData(LocalDate data) {
        // A null date becomes eight zeros, so the field width is kept.
        if (data == null) return padLeft("0", 8);
        return data.format(DateTimeFormatter.ofPattern("ddMMyyyy"));
    }

    public static String formatarHora(LocalDateTime dataHora) {
        // A null time becomes six zeros.
        if (dataHora == null) return padLeft("0", 6);
        return dataHora.format(DateTimeFormatter.ofPattern("HHmmss"));
    }

    public static String converterLinhaDigitavelParaCodigoBarras(String linha) {
        if (linha == null) return padLeft("", 44);
        String limpa = linha.replaceAll("[^0-9]", "");
        // Input that is already 44 digits after cleaning is returned unchanged.
        if (limpa.length() == 44) return limpa;

        // A 47-digit line is reordered into 3+1+1+14+5+10+10 = 44 digits, and the digits at
        // indexes 9, 20 and 31 are dropped.
        if (limpa.length() == 47) {
            return limpa.substring(0, 3) + limpa.substring(3, 4) + limpa.substring(32, 33) +
                   limpa.substring(33, 47) + limpa.substring(4, 9) + limpa.substring(10, 20) + limpa.substring(21, 31);
        }
        
        // A 48-digit line gives four 11-digit blocks, and the digits at indexes 11, 23, 35 and 47
        // are dropped.
        if (limpa.length() == 48) {
            return limpa.substring(0, 11) + limpa.substring(12, 23) + limpa.substring(24, 35) + limpa.substring(36, 47);
        }

        // Any other length is zero-filled, or cut to its rightmost 44 digits.
        return padLeft(limpa, 44); // Fallback
    }
}
