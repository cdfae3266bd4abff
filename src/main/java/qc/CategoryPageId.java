package qc;

/** A picker listener that offers to skip picking photos. */
public interface CategoryPageId {
    void skipClick();
}
