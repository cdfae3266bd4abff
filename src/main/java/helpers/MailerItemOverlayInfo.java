package helpers;

/** The overlay drawn over a calendar sent as a gift mailer. */
public class MailerItemOverlayInfo {
    public String imageUrl;
}
