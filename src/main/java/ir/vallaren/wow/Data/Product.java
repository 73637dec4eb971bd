/*
 * Turns JSON into Product records that hold a price, an off value, text fields and a PriceType.
 * listFromJson passes each array element to fromJson. fromJson copies only the keys that are
 * present and returns null for the whole item when any read fails.
 */
package ir.vallaren.wow.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {

    private int price;
    private int off;
    private String title, detail, link, sku;
    private PriceType priceType;

    /**
     * An element that fails to parse is stored as a null entry. The list itself is null only when
     * the array is null or an element is not a JSON object.
     */
    public static List<Product> listFromJson(JSONArray array) {
        List<Product> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++)
                list.add(Product.fromJson(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static Product fromJson(JSONObject json) {

        Product item = new Product();

        try {

            if (json.has("price"))
                item.setPrice(json.getInt("price"));

            if (json.has("off"))
                item.setOff(json.getInt("off"));

            if (json.has("link"))
                item.setLink(json.getString("link"));

            if (json.has("title"))
                item.setTitle(json.getString("title"));

            if (json.has("detail"))
                item.setDetail(json.getString("detail"));

            if (json.has("sku"))
                item.setSku(json.getString("sku"));

            // The value must spell a constant exactly, either "money" or "coin". Any other text
            // makes valueOf throw, and the catch then discards the whole item, not just its price
            // type.
            if (json.has("priceType"))
                item.setPriceType(PriceType.valueOf(json.getString("priceType")));

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceType priceType) {
        this.priceType = priceType;
    }

    public int getOff() {
        return off;
    }

    public void setOff(int off) {
        this.off = off;
    }

    public enum PriceType {money, coin}

}
