package nz.co.ralledor.novait.timesimple;

import android.util.Log;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mail with JavaMail. The SMTP server and the sender come from JavaMail's session
 * properties, read from the Java system properties (mail.smtp.host, mail.smtp.port, mail.from).
 */
class SimpleMail {

    /**
     * Sends on a background thread, so it returns at once. Every caller passes an empty file.
     */
    static void sendEmail(final String to, final String subject, final String body, final String file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
                    message.setFrom();
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(subject);
                    message.setContent(body, "text/html; charset=utf-8");
                    Transport.send(message);
                } catch (MessagingException e) {
                    Log.e("SimpleMail", "Sending to " + to + " failed", e);
                }
            }
        }).start();
    }
}
