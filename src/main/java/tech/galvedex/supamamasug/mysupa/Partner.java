/*
 * Data record for a partner request in the Firebase Realtime Database. SelectFriend builds one and
 * writes it under a pushed key, and the two request screens read records back with
 * getValue(Partner.class) and filter on user_email or requester_email. Firebase maps each
 * get/set/is pair to the child named after the prefix, so getRequester_name binds to
 * requester_name.
 */
package tech.galvedex.supamamasug.mysupa;

import com.google.firebase.database.Exclude;

public class Partner {
    private String request_date;
    private String user_email;
    private String requester_image;
    private boolean request_accepted;
    private String requester_email;
    private String requester_gender;
    private String requester_phone;
    private String requester_name;




    /**
     * Database key of this record, filled only by setKey after a read; stays null on objects built
     * for writing.
     */
    private String mKey;

    /**
     * getValue(Partner.class) needs this no-argument constructor to create the object before
     * filling it through the setters.
     */
    public Partner(){
        //empty constructor needed
    }

    /**
     * Parameter order differs from field order, and the four requester String fields sit side by
     * side, so swapping two of them at a call site still compiles.
     */
    public Partner(String user_email, String requester_name, String requester_email, String requester_phone, String requester_gender,
                       String requester_image, boolean request_accepted, String request_date){
        this.user_email = user_email;
        this.requester_name = requester_name;
        this.requester_email = requester_email;
        this.requester_phone = requester_phone;
        this.requester_gender = requester_gender;
        this.request_date = request_date;
        this.requester_image = requester_image;
        this.request_accepted = request_accepted;

    }

    @Exclude
    public String getKey() {
        return mKey;
    }


    @Exclude
    public void setKey(String mKey) {
        this.mKey = mKey;
    }


    public String getRequest_date() {
        return request_date;
    }

    public void setRequest_date(String request_date) {
        this.request_date = request_date;
    }

    public String getRequester_email() {
        return requester_email;
    }

    public void setRequester_email(String requester_email) {
        this.requester_email = requester_email;
    }


    public String getRequester_gender() {
        return requester_gender;
    }

    public void setRequester_gender(String requester_gender) {
        this.requester_gender = requester_gender;
    }

    public String getRequester_name() {
        return requester_name;
    }

    public void setRequester_name(String requester_name) {
        this.requester_name = requester_name;
    }

    public String getRequester_phone() {
        return requester_phone;
    }

    public void setRequester_phone(String requester_phone) {
        this.requester_phone = requester_phone;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public boolean isRequest_accepted() {
        return request_accepted;
    }

    public void setRequest_accepted(boolean request_accepted) {
        this.request_accepted = request_accepted;
    }

    public String getRequester_image() {
        return requester_image;
    }

    public void setRequester_image(String requester_image) {
        this.requester_image = requester_image;
    }

}
