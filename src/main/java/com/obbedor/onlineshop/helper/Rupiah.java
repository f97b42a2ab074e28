package com.obbedor.onlineshop.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats whole amounts of rupiah with dots between the thousands: toRibuan("1250000") gives
 * "1.250.000" and toRupiah the same behind "Rp ". Empty or null text counts as 0; text that is no
 * number comes back unchanged.
 */
public class Rupiah {

    public Rupiah() {
    }

    public String toRupiah(String amount) {
        return "Rp " + toRibuan(amount);
    }

    public String toRibuan(String amount) {
        if (amount == null || amount.trim().isEmpty()) amount = "0";
        try {
            BigDecimal value = new BigDecimal(amount.trim()).setScale(0, RoundingMode.HALF_UP);
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            DecimalFormat format = new DecimalFormat("#,##0", symbols);
            return format.format(value);
        } catch (NumberFormatException e) {
            return amount;
        }
    }
}
