/*
 * Reads one diamond price row from a string map into an ID, a diamond count and a price, and
 * accepts the row only when all three are non-zero.
 */
package com.lanrario.g.fp.config;

import app.core.util.ConfigParser;
import p.sunmes.les.data.DataChecker;

import java.util.Map;

public class DiamondPriceConfig implements DataChecker {
    private int configId;
    private float price;
    private int diamonds;

    @Override
    public final boolean validate(Map<String, String> data) {
        this.configId = ConfigParser.parseInt(data.get("ID"), 0);
        this.diamonds = ConfigParser.parseInt(data.get("钻石数"), 0);
        this.price = ConfigParser.parseFloat(data.get("价格"), 0.0f);

        // A missing or unparseable value falls back to 0 and fails here, but negative values still
        // pass.
        return configId != 0 && diamonds != 0 && price != 0;
    }

    @Override
    public final int count() {
        return configId;
    }

    public final int getDiamonds() {
        return this.diamonds;
    }

    public final float getPrice() {
        return this.price;
    }
}
