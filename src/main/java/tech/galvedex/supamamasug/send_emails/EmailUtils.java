package tech.galvedex.supamamasug.send_emails;

/**
 * The mail service account that order emails are sent with. No account is committed: it comes
 * from the settings sendgrid.username and sendgrid.password.
 */
public class EmailUtils {

    public String getUsername() {
        return System.getProperty("sendgrid.username", "");
    }

    public String getPassword() {
        return System.getProperty("sendgrid.password", "");
    }
}
