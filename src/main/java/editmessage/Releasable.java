package editmessage;

/** A page holding listeners it lets go of when it leaves. */
public interface Releasable {
    void release();
}
