package curl;

/** Hears the book turn its leaves. */
public interface CurlPageListener {
    void onPageNext();

    void onPagePrevious();

    /** The turn ended; page is the book's index now. */
    void onPageChanged(int page);

    void onPageStartCurl(int page);

    void onPageStartCurlAnimation(int page);
}
