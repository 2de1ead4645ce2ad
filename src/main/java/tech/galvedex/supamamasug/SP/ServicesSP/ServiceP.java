/*
 * Holds one service record as read from the database. Each getter names a stored key, so
 * getmApproved binds to the key mApproved. The key field, marked @Exclude, is neither read from
 * nor written to the record; whoever loads the record sets it with setKey. Product extends this
 * class with one more key.
 */
package tech.galvedex.supamamasug.SP.ServicesSP;

import com.google.firebase.database.Exclude;

import java.util.List;

/**
 * A service record, stored under Utils.SERVICES_DB; its fields are named as the stored keys.
 */
public class ServiceP {
    private String productName;
    private String productPrice;
    private String productDesc;
    private String productOwner;
    private List<String> productImageUrl;
    private String category;
    private String category_sm;
    /**
     * 1 marks an approved record and 0 one that is not, as the list tests store it; the list
     * screens show only the approved ones.
     */
    private int mApproved;
    private String createdAt;
    private String mPhone;
    private String email;

    /**
     * The record's node name, such as a under products/a; the details screens are opened with it
     * as their key extra.
     */
    private String mKey;

    public ServiceP(){
        //empty constructor needed
    }

    @Exclude
    public String getKey() {
        return mKey;
    }

    @Exclude
    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductOwner() {
        return productOwner;
    }

    public List<String> getProductImageUrl() {
        return productImageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory_sm() {
        return category_sm;
    }

    public int getmApproved() {
        return mApproved;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getEmail() {
        return email;
    }
}
