package cn.zenbebex.android.bean;

/**
 * A town (district) of the area tree, or an airport in the airport lists (CityPick).
 */
public class TownBean {

    private String id; // townid
    private String name; // townname / airportname
    private int tpye; // town type, stored as the city type
    private String airportid;
    private String airportposition; // "lng,lat"

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTpye() {
        return tpye;
    }

    public void setTpye(int tpye) {
        this.tpye = tpye;
    }

    public String getAirportid() {
        return airportid;
    }

    public void setAirportid(String airportid) {
        this.airportid = airportid;
    }

    public String getAirportposition() {
        return airportposition;
    }

    public void setAirportposition(String airportposition) {
        this.airportposition = airportposition;
    }
}
