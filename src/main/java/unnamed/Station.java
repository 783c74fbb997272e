package unnamed;

public final class Station {
   public String key;
   public String value;
   
   public Station(String key, String value) {
      this.key = key;
      this.value = value;
   }
}
