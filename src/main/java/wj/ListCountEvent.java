package wj;

/** A list of facilities was shown, with its length. */
public class ListCountEvent {
    public final double count;

    public ListCountEvent(double count) {
        this.count = count;
    }
}
