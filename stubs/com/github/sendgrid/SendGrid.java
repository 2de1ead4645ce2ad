/*
 * Stand-in for the SendGrid mail client (com.github.sendgrid), whose mail service can't be had
 * here: send() checks the message and delivers it into a local outbox, the folder named by the
 * setting sendgrid.outbox (target/outbox by default), one file a message, and answers as the
 * service does. The account is not checked.
 */
package com.github.sendgrid;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SendGrid {
    private final List<String> to = new ArrayList<>();
    private String from;
    private String subject;
    private String text;

    public SendGrid(String username, String password) {
    }

    public SendGrid addTo(String email) {
        if (email != null && !email.isEmpty()) {
            to.add(email);
        }
        return this;
    }

    public SendGrid setFrom(String email) {
        from = email;
        return this;
    }

    public SendGrid setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public SendGrid setText(String text) {
        this.text = text;
        return this;
    }

    /** {"message":"success"} once the message is in the outbox, else {"message":"error","errors":[…]}. */
    public String send() {
        List<String> errors = new ArrayList<>();
        if (to.isEmpty()) {
            errors.add("Missing destination email");
        }
        if (from == null || from.isEmpty()) {
            errors.add("Missing from email");
        }
        if (subject == null || subject.isEmpty()) {
            errors.add("Missing subject");
        }
        if (text == null || text.isEmpty()) {
            errors.add("Missing email body");
        }
        if (errors.isEmpty()) {
            try {
                File outbox = new File(System.getProperty("sendgrid.outbox", "target/outbox"));
                outbox.mkdirs();
                String message = "To: " + String.join(", ", to) + "\nFrom: " + from + "\nSubject: " + subject + "\n\n" + text;
                Files.write(File.createTempFile("message", ".eml", outbox).toPath(), message.getBytes(StandardCharsets.UTF_8));
                return "{\"message\":\"success\"}";
            } catch (IOException e) {
                errors.add(String.valueOf(e.getMessage()));
            }
        }
        StringBuilder answer = new StringBuilder("{\"message\":\"error\",\"errors\":[");
        for (int i = 0; i < errors.size(); i++) {
            answer.append(i == 0 ? "" : ",").append(JSONObject.quote(errors.get(i)));
        }
        return answer.append("]}").toString();
    }
}
