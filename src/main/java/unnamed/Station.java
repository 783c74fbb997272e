/*
 * Holds a station's stream URL and its display title.
 */
package unnamed;

public final class Station {
   public String url;
   public String title;
   
   public Station(String url, String title) {
      this.url = url;
      this.title = title;
   }
}
