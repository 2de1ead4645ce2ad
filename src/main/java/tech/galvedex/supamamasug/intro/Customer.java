/*
 * Holds one user profile read from the database. Getter names set the stored keys, such as
 * image_url. The node key is excluded from storage and is set separately with setKey.
 */
package tech.galvedex.supamamasug.intro;

import com.google.firebase.database.Exclude;

/**
 * A user's profile, stored under Utils.USERS_DB.
 */
public class Customer {
    private String name;
    private String email;
    private String phone;
    private String gender;
    private String image_url;

    /**
     * Null until setKey is called after loading.
     */
    private String mKey;

    public Customer(){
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

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getImage_url() {
        return image_url;
    }
}
