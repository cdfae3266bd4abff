package wj;

/** The address correction page was shown. */
public class VerifyShownEvent {
}
