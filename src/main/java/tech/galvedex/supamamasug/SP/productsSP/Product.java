package tech.galvedex.supamamasug.SP.productsSP;

import tech.galvedex.supamamasug.SP.ServicesSP.ServiceP;

/**
 * A product record, stored under Utils.PRODUCTS_DB: the fields of a service record and an optional
 * sub-category.
 */
public class Product extends ServiceP {
    private String sub_category_2;

    public Product(){
        //empty constructor needed
    }

    public String getSub_category_2() {
        return sub_category_2;
    }
}
