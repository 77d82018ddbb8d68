package app.data.exits;

/**
 * A station exit: its number and the street it leads to.
 */
public class ExitDetail {
    public String number;
    public String name;

    public ExitDetail(String number, String name) {
        this.number = number;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Only the number counts; the names may differ. A null number makes equals and hashCode
        // throw.
        return o instanceof ExitDetail && ((ExitDetail) o).number.equals(number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }
}
