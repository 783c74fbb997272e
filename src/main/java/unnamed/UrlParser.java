package unnamed;

import javax.microedition.media.MediaException;

/**
 * Utility to split URL string on its parts and vice versa
 */
public final class UrlParser
{

    private UrlParser()
    {
    }

    // Parses a string and returns an array of strings that
    // includes the URL's components.
    public static String[] parseUrl(String url) throws UrlException
    {
        // x holds the part not yet parsed; each step deletes what it consumed.
        StringBuffer x = new StringBuffer(url);
        // Create an array to hold the individual URL components.
        // The array contents after the parseUrl() is:
        // [0] protocol  [1] domain  [2] port  [3] path
        // [4] filename  [5] anchor
        String part[] = new String[6];
        // All six parts start as "", so a missing component comes back empty, never null.
        for (int i = 0; i <= 5; part[i++] = "");
        int i;
        // Find the protocol, separate from the rest of the URL string.
        if ((i = url.indexOf(":")) > 0)
        {
            // The first colon anywhere ends the protocol: "h:80/x" gives protocol "h". A leading
            // colon throws.
            part[0] = url.substring(0, i); // Parse out the protocol name
            x.delete(0, i+1); // Remove the protocol name from the url string
        }
        else if (i == 0) throw new UrlException("protocol");
        // If the URL string now starts with "//", then we have a domain name. Remove
        // the "//" from the URL string.  The domain name ends at the next "/", ":", or EOS
        if ( (x.length() > 2) && (x.charAt(0)=='/') && (x.charAt(1)=='/') ) {
            // Example: "//h:8080/a/b.m3u#t" gives domain "h", port "8080", and leaves
            // "/a/b.m3u#t".
            x.delete (0, 2);
            int j = x.toString().indexOf('/');
            if (j < 0) j = x.length();
            int k = x.toString().substring(0, j).indexOf(':');
            int m;
            if (k >= 0) {
                part[2] = x.toString().substring(k+1, j); // :port“
                m=k;
            } else  m=j;
            part[1] = x.toString().substring(0, m);
            x.delete (0,j); // “/path/filename#anchor“
        }
        // If the URL now starts with a "/" Find the path, what is left of
        // the URL string when we strip off the filename and the anchor
        if (x.length()>0) {
            String ux=x.toString();
            // Example: "/a/b.m3u" gives path "/a" and filename "b.m3u". A single leading slash
            // leaves the path "", and no slash makes the whole rest the filename.
            int j=ux.lastIndexOf('/');// path/filename#anchor
            if (j>0) part[3]=ux.substring(0,j);
            if (j<ux.length()-1) {
                String fa=ux.substring(j+1,ux.length());// filename#anchor
                int k;
                // Only the first '#' splits filename from anchor.
                if ( (k=fa.indexOf("#")) >=0) {// Anchor
                    part[4] = fa.substring(0, k);
                    part[5] = fa.substring(k+1);
                }
                else part[4] = fa;
            }
        }
        return part;
    }

    // Accepts a string array, and assembles the elements
    // into a URL string, which it returns.
    public static String buildUrl(String [] uPart)
    {
        return
            (uPart[0]==""?"":uPart[0]+":/") +// Protocol
            (uPart[1]==""?"":"/" + uPart[1]) + // Domain
            (uPart[2]==""?"":":"+uPart[2]) +//Port
                uPart[3] + "/" + uPart[4] + // Path and filename
            (uPart[5]==""?"":"#"+uPart[5]); //Anchor
    }

    // Error description for international messages
    public static String describeError(Throwable yourException) {
        // A MediaException whose first space is past index 5 is returned as its message alone.
        if (yourException instanceof MediaException && yourException.getMessage().indexOf(" ")>5)
            return yourException.getMessage();
        String s=yourException.toString();
        // strip leading package parts of the exception class name
        while (true) {
            String r=s;
            int dot = s.indexOf(".");
            int spc = r.indexOf(" "); if (spc<0) spc=r.length();
            int cln = r.indexOf(":"); if (cln<0) cln=r.length();
            // Only dots before the first space and colon are stripped: "java.io.IOException: x.y"
            // becomes "IOException: x.y".
            if ( (dot>=0) && (dot<spc) && (dot<cln) ) s=r.substring(dot+1);
            else return r;
        }
    }
}
