package unnamed;

/** A product from the server (f5bf48aa40cad789): status 1 = bought; prices in cents. */
public class ProductInfo {
    public int status;
    public String name;
    public String description;
    public int price;
    public int originalPrice;
    public int validDays;
    public String image;
}
