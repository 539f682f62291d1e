/*
 * Read-only holder for one FAQ entry: a numeric id, a title and body text.
 */
package free.vpn.proxy.secure.model;

public class Faq {

    int faq_id;
    String title;
    String body;

    public int getFaq_id() {
        return faq_id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
