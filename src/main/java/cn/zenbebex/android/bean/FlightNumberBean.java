/*
 * Holds a flight looked up by its number: flight number, arrival city, airport name and arrival
 * time, each with a getter and a setter.
 */
package cn.zenbebex.android.bean;

/**
 * A flight found by flight number.
 */
public class FlightNumberBean {

    private String flightNumber;
    private String arrCity;
    private String airportName;
    /**
     * Kept as text in this pattern, so ordering or computing with it needs parsing with the same
     * pattern.
     */
    private String arrTime; // yyyy-MM-dd HH:mm

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getArrCity() {
        return arrCity;
    }

    public void setArrCity(String arrCity) {
        this.arrCity = arrCity;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getArrTime() {
        return arrTime;
    }

    public void setArrTime(String arrTime) {
        this.arrTime = arrTime;
    }
}
