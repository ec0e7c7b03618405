/*
 * Fixed catalogue of spotlight products. Each constant carries a product id, an image name, a
 * display name, a description and a price string, plus a mutable owned flag. A list position maps
 * to a constant through getByPosition, so declaration order is the display order.
 */
package com.brinodex.inappbilling.util.products;

/**
 * The spotlight products shown in Discover spotlights, in this order.
 */
public enum SpotlightsProductConfiguration {
    GOTHENBURG("spotlight_gothenburg", "spotlight_gothenburg", "Gothenburg",
            "The best street spots of Gothenburg", "$1.99"),
    STOCKHOLM("spotlight_stockholm", "spotlight_stockholm", "Stockholm",
            "The best street spots of Stockholm", "$1.99");

    private final String productId;
    private final String imageName;
    private final String name;
    private final String info;
    private final String priceWithCurrencySign;
    /**
     * Mutable state on an enum constant is shared by the whole process and starts as false each
     * time the class loads.
     */
    private boolean owned;

    SpotlightsProductConfiguration(String productId, String imageName, String name, String info,
            String priceWithCurrencySign) {
        this.productId = productId;
        this.imageName = imageName;
        this.name = name;
        this.info = info;
        this.priceWithCurrencySign = priceWithCurrencySign;
    }

    /**
     * The position is the ordinal: 0 gives GOTHENBURG and 1 gives STOCKHOLM, while any value
     * outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static SpotlightsProductConfiguration getByPosition(int position) {
        return values()[position];
    }

    public String getProductId() {
        return productId;
    }

    public String getImageName() {
        return imageName;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    /**
     * A fixed display string, not a number, so it cannot be used for arithmetic.
     */
    public String getPriceWithCurrencySign() {
        return priceWithCurrencySign;
    }

    public boolean isOwned() {
        return owned;
    }

    /**
     * Only a completed purchase (billing) or a test sets this.
     */
    public void setOwned(boolean owned) {
        this.owned = owned;
    }
}
