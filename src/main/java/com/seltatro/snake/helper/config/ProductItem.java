package com.seltatro.snake.helper.config;

/**
 * A product offered in the energy and pack shops: the server's purchase key joined with its entry in the
 * config's "purchases" settings (built by UserSession.updateFromJson).
 */
public class ProductItem {
    public String productId;
    public String name;
    public String exactName;
    public String description;
    public String payload;
    public int payType;
    public int price;
    public int originalPrice;
    public int soldCount;
    public String type;
    public String analyticsKey;

    /**
     * Stores the arguments as given; nothing is checked or defaulted.
     */
    public ProductItem(String productId, String name, String exactName, String description, String payload,
                       int payType, int price, int originalPrice, int soldCount, String type, String analyticsKey) {
        this.productId = productId;
        this.name = name;
        this.exactName = exactName;
        this.description = description;
        this.payload = payload;
        this.payType = payType;
        this.price = price;
        this.originalPrice = originalPrice;
        this.soldCount = soldCount;
        this.type = type;
        this.analyticsKey = analyticsKey;
    }
}
