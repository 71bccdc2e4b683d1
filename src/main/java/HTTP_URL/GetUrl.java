/*
 * Holds the URL, variable and format for one request, together with a company branch id wrapped as
 * an ID_COMPANY_BRANCH element. These values are either given directly with a connection or pulled
 * from an XML string by tag name. getTagValue extracts them with plain string splits, not an XML
 * parser.
 */
package HTTP_URL;

import java.net.HttpURLConnection;

public class GetUrl {

    String url;
    String variable;
    String format;
    String ID_COMPANY_BRANCH;
    HttpURLConnection connection;

    public GetUrl(String url, String variable, String format, String idCompany, HttpURLConnection connection) {
        this.url = url;
        this.variable = variable;
        this.format = format;
        // Stored already wrapped in its tags, so it can be appended to an XML body as is.
        this.ID_COMPANY_BRANCH = "<ID_COMPANY_BRANCH>" + idCompany + "</ID_COMPANY_BRANCH>";
        this.connection = connection;
    }

    /**
     * No connection is set here; setConnection supplies one later.
     */
    public GetUrl(String arrivageXml, String ID_COMPANY) {
        this.url = getTagValue("URL", arrivageXml);
        this.variable = getTagValue("VARIABLE", arrivageXml);
        this.format = getTagValue("FORMAT", arrivageXml);
        this.ID_COMPANY_BRANCH = "<ID_COMPANY_BRANCH>" + ID_COMPANY + "</ID_COMPANY_BRANCH>";
    }

    @Override
    public String toString() {
        return url + "  \n " + variable + "  \n " + variable + "  \n " + format + "  \n " + ID_COMPANY_BRANCH;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Returns the text between the first opening tag and the next closing tag, e.g. tag URL on
     * <URL>a</URL> gives a. An absent tag gives an empty string, and any exception returns ERROR
     * plus the exception instead of throwing.
     */
    public static String getTagValue(String tag, String xmlData) {
        try {
            // split treats the tag text as a regular expression.
            String[] splitStart = xmlData.split("<" + tag + ">");
            if (splitStart.length == 0) {
                return "";
            }
            // A length of 1 means the opening tag never appears.
            if (splitStart.length == 1) {
                return "";
            }
            String[] splitEnd = splitStart[1].split("</" + tag + ">");
            return splitEnd[0];
        } catch (Throwable ex) {
            System.err.println(ex + " : ");
            return "ERROR " + ex;
        }
    }

}
